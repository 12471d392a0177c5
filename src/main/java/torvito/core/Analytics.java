package torvito.core;

import com.facebook.appevents.AppEventsLogger;

/**
 * Screen and event tracking. Events are written to the log; purchases go to the Facebook events
 * logger.
 */
public class Analytics {

    public static void trackScreen(String screen) {
        Logger.debug("screen:" + screen);
    }

    public static void trackEvent(String category, String action, String label) {
        Logger.debug("event:" + category + "/" + action + "/" + label);
    }

    public static void trackWebEvent(String category, String action, String label) {
        Logger.debug("web event:" + category + "/" + action + "/" + label);
    }

    public static AppEventsLogger getFacebookLogger() {
        return AppEventsLogger.newLogger(App.getInstance());
    }
}
