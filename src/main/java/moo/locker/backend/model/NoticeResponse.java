package moo.locker.backend.model;

/**
 * The app's notice as the lock screen reads it (the JSON AdLauncher.setNotice is given).
 */
public class NoticeResponse {
    public String[] moocash_id = new String[0];
    public String[] moobucks_id = new String[0];
    public String[] lockscreen_priority;
    public boolean webview_app_click;
    public String migrate;
    public String upgrade;
    public boolean force_migrate;
    public boolean force_upgrade;
    public AdItem fb;

    public static class AdItem {
        /**
         * Clicks on sponsored ads that earn coins.
         */
        public int limit;
    }
}
