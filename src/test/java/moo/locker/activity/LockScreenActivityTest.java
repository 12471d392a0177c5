package moo.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import moo.locker.R;
import torvito.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenActivityTest.NoWallpaperManager.class)
public class LockScreenActivityTest {
    /**
     * Robolectric's own WallpaperManager shadow needs a class the SDK 35 runtime lacks; this one
     * answers no wallpaper.
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaperManager {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected Drawable getDrawable() {
            return null;
        }
    }

    @Rule
    public ServerRule server = new ServerRule();

    private ViewPager pager() {
        Application app = RuntimeEnvironment.getApplication();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.lockscreen_viewpager) != null) {
                return (ViewPager) view.findViewById(R.id.lockscreen_viewpager);
            }
        }
        return null;
    }

    @Test
    public void swipeToUnlockFinishes() {
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = pager();
        System.out.println("width " + pager.getWidth() + " children " + pager.getChildCount() + " cur " + pager.getCurrentItem());
        assertEquals(1, pager.getCurrentItem());
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("cur " + pager.getCurrentItem());
        assertTrue(controller.get().isFinishing());
    }
}
