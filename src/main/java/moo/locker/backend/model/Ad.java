package moo.locker.backend.model;

/**
 * One offer for the lock screen's ad page, as the server's offers and the app's own ads (whose
 * JSON parses into it) describe it.
 */
public class Ad {
    public String ad_id;
    public String app_id;
    public String title;
    public String description;
    public String tracking_link;
}
