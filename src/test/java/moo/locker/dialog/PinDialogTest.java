package moo.locker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import moo.locker.R;
import moo.locker.backend.LockRules;
import moo.locker.keyboard.KeyButton;
import torvito.activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    /** The Settings PIN switch creates a PIN (two matching entries) and removes it with the stored PIN. */
    @Test
    public void settingsPinSwitchCreatesThePinAndTheStoredPinRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat pinSwitch = (SwitchCompat) activity.findViewById(com.moo.joy.cronus.R.id.setting_pin);
        assertFalse(pinSwitch.isChecked());

        View view = open(activity, pinSwitch);
        TextView tutorial = (TextView) view.findViewById(R.id.pin_tutorial);
        assertEquals(app.getString(R.string.pin_code_create), tutorial.getText().toString());
        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4);
        assertEquals(app.getString(R.string.pin_code_confirm), tutorial.getText().toString());
        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_5);
        assertEquals(app.getString(R.string.pin_code_incorrect), tutorial.getText().toString());
        assertEquals("", ((EditText) view.findViewById(R.id.pin_password)).getText().toString());
        assertEquals("", new LockRules(app).getPin());

        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_9, KeyButton.BUTTON_DELETE, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4);
        assertEquals("1234", new LockRules(app).getPin());
        assertEquals(1, new LockRules(app).getLockType());
        assertTrue(pinSwitch.isChecked());

        // Turning it off asks for the stored PIN: a wrong one keeps it, the right one removes it.
        view = open(activity, pinSwitch);
        assertEquals(app.getString(R.string.pin_code_validate), ((TextView) view.findViewById(R.id.pin_tutorial)).getText().toString());
        press(view, KeyButton.BUTTON_4, KeyButton.BUTTON_3, KeyButton.BUTTON_2, KeyButton.BUTTON_1);
        assertEquals("1234", new LockRules(app).getPin());
        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4);
        assertEquals(0, new LockRules(app).getLockType());
        assertFalse(pinSwitch.isChecked());
    }

    /** The keyboard still types after the screen is paused and resumed without being stopped. */
    @Test
    public void keyboardStillTypesAfterAPauseAndResume() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        View view = open(controller.get(), (SwitchCompat) controller.get().findViewById(com.moo.joy.cronus.R.id.setting_pin));
        controller.pause().resume();

        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pin_code_confirm),
                ((TextView) view.findViewById(R.id.pin_tutorial)).getText().toString());
    }

    /** A finger on the sensor after the PIN dialog is closed no longer removes the PIN. */
    @Test
    public void fingerprintStopsListeningWhenTheDialogCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        new LockRules(app).setPin("1234");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat pinSwitch = (SwitchCompat) activity.findViewById(com.moo.joy.cronus.R.id.setting_pin);
        open(activity, pinSwitch);
        ((PinDialog) activity.getSupportFragmentManager().findFragmentByTag("pin_dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        try {
            sensor.authenticationSucceeds();
        } catch (IllegalStateException notListening) {
        }
        assertEquals("1234", new LockRules(app).getPin());
    }

    /** Taps the switch and returns the PinDialog it opens. */
    private static View open(SettingsActivity activity, SwitchCompat pinSwitch) {
        pinSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((PinDialog) activity.getSupportFragmentManager().findFragmentByTag("pin_dialog")).getView();
    }

    private static void press(View view, KeyButton... keys) {
        for (KeyButton key : keys) {
            view.findViewWithTag(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
