package moo.locker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import moo.locker.R;

/**
 * For the lock screen's tests: starting LockScreenActivity, finding its overlay, waiting for
 * background answers. Tests using it run with @Config(shadows = LockScreens.NoWallpaper.class).
 */
public class LockScreens {

    /**
     * Robolectric's own WallpaperManager shadow needs a class the SDK 35 runtime lacks; this one
     * answers no wallpaper.
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected Drawable getDrawable() {
            return null;
        }
    }

    public static ActivityController<LockScreenActivity> start() {
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The lock screen's view in its window over other apps.
     */
    public static View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.lockscreen_viewpager) != null) {
                return view;
            }
        }
        return null;
    }

    public static ViewPager pager() {
        return (ViewPager) overlay().findViewById(R.id.lockscreen_viewpager);
    }

    /**
     * Whether a TextView under the view shows exactly this text.
     */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drags the pager one page to the right, as a finger does.
     */
    public static void swipeToUnlock() {
        ViewPager pager = pager();
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
