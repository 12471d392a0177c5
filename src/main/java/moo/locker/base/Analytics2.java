package moo.locker.base;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import torvito.core.Analytics;

/**
 * The lock screen's screens and events, handed to the app's Analytics.
 */
public class Analytics2 {

    /**
     * The app sets up Analytics itself; the lock screen only needs its context ready.
     */
    public static void init(Context context) {
        AppContext.init(context);
    }

    public static void logScreen(String screen) {
        Analytics.trackScreen(screen);
    }

    public static void logEvent(String category, String action, String label) {
        Analytics.trackEvent(category, action, label);
    }

    /**
     * One event per entry: the entry's key is the action and its value the label.
     */
    public static void logEvent(String category, LinkedHashMap<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Analytics.trackEvent(category, entry.getKey(), entry.getValue());
        }
    }
}
