package moo.locker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import moo.locker.R;
import moo.locker.backend.LockRules;
import moo.locker.keyboard.KeyButton;

@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {
    private boolean created;

    @Test
    public void createsThePinAfterAMatchingConfirmation() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PinDialog dialog = PinDialog.newInstance(null, new PinDialog.PinListener() {
            @Override
            public void onPinSuccess() {
                created = true;
            }

            @Override
            public void onPinFailure() {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "pin");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        TextView tutorial = (TextView) view.findViewById(R.id.pin_tutorial);
        assertEquals(app.getString(R.string.pin_code_create), tutorial.getText().toString());

        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4);
        assertEquals(app.getString(R.string.pin_code_confirm), tutorial.getText().toString());
        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_5);
        assertEquals(app.getString(R.string.pin_code_incorrect), tutorial.getText().toString());
        assertEquals("", ((EditText) view.findViewById(R.id.pin_password)).getText().toString());
        assertFalse(created);

        press(view, KeyButton.BUTTON_1, KeyButton.BUTTON_9, KeyButton.BUTTON_DELETE, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4);
        assertTrue(created);
        assertEquals("1234", new LockRules(app).getPin());
        assertEquals(1, new LockRules(app).getLockType());
    }

    private static void press(View view, KeyButton... keys) {
        for (KeyButton key : keys) {
            view.findViewWithTag(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
