package moo.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import moo.locker.activity.LockScreenActivity;
import moo.locker.activity.LockScreens;
import moo.locker.activity.PermissionActivity;
import moo.locker.util.AppPrefs;
import torvito.ServerRule;
import torvito.core.App;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreens.NoWallpaper.class)
public class AdLauncherTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startedLockScreenOpensOnTheAdPageWhenTheScreenGoesOffUntilStopped() {
        server.signIn("100001");
        AdLauncher launcher = App.getLockerManager();
        launcher.setNotice("{\"moocash_id\":[]}");
        launcher.setEnabled(true);
        AdLauncher.start(app);
        assertTrue(AdLauncher.isRunning(app));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, shown).setup();
        assertEquals(1, LockScreens.pager().getCurrentItem());
        lock.destroy();

        AdLauncher.stop(app);
        assertFalse(AdLauncher.isRunning(app));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void restrictedWithoutOverlayPermissionOrWhenAnEarlierAppRunsTheLockScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(AdLauncher.isRestricted(app, false));
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(AdLauncher.isRestricted(app, false));

        AdLauncher launcher = AdLauncher.getInstance(app);
        launcher.setNotice("{\"lockscreen_priority\":[\"com.moo.first\",\"" + app.getPackageName() + "\"]}");
        launcher.setAllowAppPriority(true);
        launcher.setAppPriority(1);
        PackageInfo first = new PackageInfo();
        first.packageName = "com.moo.first";
        shadowOf(app.getPackageManager()).installPackage(first);
        assertTrue(AdLauncher.isRestricted(app, false));
        assertFalse(AdLauncher.isRestricted(app, true));
    }

    @Test
    public void promptAsksForPhoneAndOverlayPermissionsThenEnablesTheLockScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        ListenerActivity activity = Robolectric.buildActivity(ListenerActivity.class).setup().get();
        AdLauncher.showLockscreenPrompt(activity, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        AdLauncher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1}, activity);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        shadowOf(activity).clearNextStartedActivities();
        ShadowSettings.setCanDrawOverlays(true);
        AdLauncher.onActivityResult(settings.requestCode, Activity.RESULT_OK, null, activity);
        assertTrue(activity.enabled);
        assertTrue(AdLauncher.isRunning(app));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // On a Xiaomi phone enabling also opens the permission guide.
        ShadowBuild.setManufacturer("Xiaomi");
        AdLauncher.onActivityResult(settings.requestCode, Activity.RESULT_OK, null, activity);
        assertEquals(PermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AdLauncher.stop(app);
    }

    /** A lock screen saved as running shows again when the app's process starts anew. */
    @Test
    public void savedRunningLockScreenOpensAgainInANewProcess() {
        server.signIn("100001");
        App.getLockerManager().setEnabled(true);
        new AppPrefs(app).putBoolean("locker_running", true);
        // The new process: the application starts with the saved prefs.
        ((App) app).onCreate();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AdLauncher.stop(app);
    }

    /** An activity that shows the prompt, as the main screen does. */
    public static class ListenerActivity extends Activity implements AdLauncher.LockscreenStateListener {
        boolean enabled;

        @Override
        public void enableLockScreen() {
            enabled = true;
        }

        @Override
        public void disableLockScreen() {
            enabled = false;
        }
    }
}
