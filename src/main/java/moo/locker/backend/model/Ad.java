package moo.locker.backend.model;

/**
 * One offer for the lock screen's ad page; the same fields as the app's own ad, so either parses
 * the other's JSON.
 */
public class Ad {
    public String url;
    public String icon;
    public String category;
    public String ad_id;
    public String app_id;
    public String coin;
    public String title;
    public String description;
    public String campaign_name;
    public String tracking_link;
    public int coins;
}
