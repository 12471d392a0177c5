package moo.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import moo.locker.R;
import moo.locker.receiver.LockscreenReceiver;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void stepsOpenTheirSettingsAndDoneRegistersTheLockScreenReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        activity.findViewById(R.id.step1_button).performClick();
        Intent step1 = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.miui.permcenter.SettingsAcitivty", step1.getComponent().getClassName());
        assertEquals(app.getPackageName(), step1.getStringExtra("extra_pkgname"));
        activity.findViewById(R.id.step2_button).performClick();
        assertEquals("com.miui.permcenter.permissions.AppPermissionsEditorActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.step3_button).performClick();
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.menu_permission_done);
        assertTrue(activity.isFinishing());
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            registered |= wrapper.getBroadcastReceiver() instanceof LockscreenReceiver && filter.hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(registered);
    }

    @Test
    public void stepsStillOpenTheirSettingsAfterAPauseAndResume() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        controller.pause().resume();

        controller.get().findViewById(R.id.step3_button).performClick();
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(controller.get()).getNextStartedActivity().getAction());
    }
}
