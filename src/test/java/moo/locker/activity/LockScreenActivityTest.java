package moo.locker.activity;

import static torvito.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import moo.locker.AdLauncher;
import moo.locker.R;
import moo.locker.backend.LockRules;
import moo.locker.base.AppContext;
import moo.locker.keyboard.KeyButton;
import moo.locker.view.LockscreenView;
import server.State;
import torvito.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreens.NoWallpaper.class)
public class LockScreenActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;
    private AdLauncher launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NativeAdsManager.setTestAds();
        launcher = AdLauncher.getInstance(app);
        launcher.setEnabled(true);
    }

    /** Signs in and starts the lock screen as the main screen does, then waits for its ads. */
    private void startWithServerAds(String notice) throws Exception {
        server.signIn("100001");
        launcher.setNotice(notice);
        AppContext.getInstance().setAds(null);
        AdLauncher.start(app);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getInstance().getAds() != null;
            }
        });
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void swipingAnOfferWithoutTheRewardsAppAsksToGetItThenUnlocks() throws Exception {
        startWithServerAds("{\"moocash_id\":[\"com.moo.cash\"]}");
        final State.Member member = server.state().member(1001);
        final int impressions = member.impressions;
        ActivityController<LockScreenActivity> controller = LockScreens.start();
        assertEquals(1, LockScreens.pager().getCurrentItem());
        assertTrue(LockScreens.shows(LockScreens.overlay().findViewWithTag("lockscreen1"), LockscreenView.torvitoAd.title));

        LockScreens.swipeToUnlock();
        AlertDialog dialog = shownDialog();
        assertEquals(app.getString(R.string.lockscreen_offer_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return member.impressions == impressions + 1;
            }
        });

        controller.destroy();
        assertEquals("http://rewards.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void swipingAnOfferWithTheRewardsAppInstalledOpensItThere() throws Exception {
        startWithServerAds("{\"moocash_id\":[\"com.moo.cash\"]}");
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.moo.cash"));
        ActivityController<LockScreenActivity> controller = LockScreens.start();
        String link = LockscreenView.trackingLink;

        LockScreens.swipeToUnlock();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.moo.cash", opened.getComponent().getPackageName());
        assertEquals("torvito.activity.ProfileActivity", opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("lockscreen_url"));
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void noCoinDialogSkipChoiceIsKept() throws Exception {
        launcher.setFacebookPageId("lockscreen-placement");
        NativeAdsManager.setTestAds(new NativeAd("fb-1", "Weather Now", "Forecasts", "Install", null, null));
        startWithServerAds("{\"fb\":{\"limit\":0}}");
        ActivityController<LockScreenActivity> controller = LockScreens.start();
        assertTrue(LockscreenView.fbAdShowing);

        LockScreens.swipeToUnlock();
        AlertDialog dialog = shownDialog();
        ((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertTrue(new LockRules(app).isNoCoinDialogSkipped());
        controller.destroy();

        ActivityController<LockScreenActivity> next = LockScreens.start();
        LockScreens.swipeToUnlock();
        assertNull(shownDialog());
        assertTrue(next.get().isFinishing());
        next.destroy();
    }

    @Test
    public void homeKeyReturnsFromSearchToTheAdPage() {
        ActivityController<LockScreenActivity> controller = LockScreens.start();
        LockScreens.pager().setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LockScreens.pager().getCurrentItem());
        assertFalse(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void pinLockUnlocksOnlyWithTheStoredPin() {
        new LockRules(app).setPin("1234");
        ActivityController<LockScreenActivity> controller = LockScreens.start();
        LockScreens.pager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View page = LockScreens.overlay().findViewWithTag("lockscreen2");
        assertEquals(View.GONE, page.findViewById(R.id.pin_code_fingerprint_imageview).getVisibility());

        press(page, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_5);
        assertEquals(app.getString(R.string.pin_code_incorrect), ((TextView) page.findViewById(R.id.pin_tutorial)).getText().toString());
        assertEquals("", ((EditText) page.findViewById(R.id.pin_password)).getText().toString());
        assertFalse(controller.get().isFinishing());

        press(page, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void pinLockClosesForARingingCallButNotForAnotherAppsBroadcast() {
        new LockRules(app).setPin("1234");
        AdLauncher.start(app);
        ActivityController<LockScreenActivity> controller = LockScreens.start();

        app.sendBroadcast(new Intent("phone.ringing"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        AdLauncher.stop(app);
    }

    private static void press(View page, KeyButton... keys) {
        for (KeyButton key : keys) {
            page.findViewWithTag(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
