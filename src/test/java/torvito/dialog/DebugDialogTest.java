package torvito.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.moo.joy.cronus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torvito.activity.LoginActivity;
import torvito.core.Config;

@RunWith(RobolectricTestRunner.class)
public class DebugDialogTest {
    private final boolean gambling = Config.enableGambling, adcolony = Config.adcolonyEnabled, staff = Config.isStaff;
    private final String dbmKey = Config.dbmKey;

    @After
    public void restoreConfig() {
        Config.enableGambling = gambling;
        Config.adcolonyEnabled = adcolony;
        Config.isStaff = staff;
        Config.dbmKey = dbmKey;
    }

    @Test
    public void switchesSetConfigAndOkRelaunchesThroughTheLauncher() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DebugDialog dialog = DebugDialog.newInstance(null);
        dialog.show(activity.getSupportFragmentManager(), "debug");
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog alert = (AlertDialog) dialog.getDialog();

        // The gambling and AdColony switches are the two whose listeners were mended.
        ((SwitchCompat) alert.findViewById(R.id.enable_gambling_switch)).toggle();
        ((SwitchCompat) alert.findViewById(R.id.adcolony_switch)).toggle();
        ((SwitchCompat) alert.findViewById(R.id.staff_switch)).toggle();
        assertEquals(!gambling, Config.enableGambling);
        assertEquals(!adcolony, Config.adcolonyEnabled);
        assertEquals(!staff, Config.isStaff);

        ((EditText) alert.findViewById(R.id.dbm)).setText("debug-key");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("debug-key", Config.dbmKey);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
