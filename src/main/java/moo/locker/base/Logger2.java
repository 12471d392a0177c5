package moo.locker.base;

import android.util.Log;

import torvito.core.Config;

/**
 * The lock screen's log lines, written while Config.DEBUG or the lock screen's debug mode is on.
 */
public class Logger2 {
    private static final String TAG = "moo.locker";
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void debug(String message) {
        if (Config.DEBUG || debug) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
