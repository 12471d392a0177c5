package moo.locker.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * How the lock screen unlocks: by swiping (lock type 0) or, once a PIN is stored, with the PIN
 * (lock type 1); and the no-coin dialog's "don't ask again" choice.
 */
public class LockRules {
    private static final String KEY_PIN = "locker_pin";
    private static final String KEY_NO_COIN_SKIP = "locker_no_coin_dialog_skip";

    private final SharedPreferences prefs;

    public LockRules(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getLockType() {
        return getPin().isEmpty() ? 0 : 1;
    }

    /**
     * The stored PIN, "" when none.
     */
    public String getPin() {
        return prefs.getString(KEY_PIN, "");
    }

    public void setPin(String pin) {
        prefs.edit().putString(KEY_PIN, pin).apply();
    }

    public boolean isNoCoinDialogSkipped() {
        return prefs.getBoolean(KEY_NO_COIN_SKIP, false);
    }

    public void setNoCoinDialogSkipped(boolean skipped) {
        prefs.edit().putBoolean(KEY_NO_COIN_SKIP, skipped).apply();
    }
}
