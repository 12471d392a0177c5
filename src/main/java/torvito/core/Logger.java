package torvito.core;

import android.util.Log;

/**
 * The app's log lines under one tag; debug lines only while Config.DEBUG is on.
 */
public class Logger {
    private static final String TAG = "torvito";

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        if (Config.DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
