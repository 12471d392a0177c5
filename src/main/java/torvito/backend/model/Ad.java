/*
 * Plain data holder for one ad entry. Its public field names are the JSON keys, since
 * AdsResponse's deserializer builds each entry with a plain Gson and no renaming annotations. Keys
 * missing from the JSON leave the field at 0, false or null.
 */
package torvito.backend.model;

public class Ad {
    public String url;
    public String icon;
    public String category;
    public String ad_id;
    public String app_id;
    public String coin;
    public String title;
    public String description;
    public String gem_url;
    public String spin_url;
    public String campaign_name;
    public String os;
    public String tracking_link;
    public String size;
    public String parent;
    public int coins;
    public int gems;
    public int day_total;
    public int day_left;
    public int timestamp;
    public int bonus_coins;
    public boolean unqualified;
    public boolean retention_active;
    public boolean retention;
    public int retention_coin;
    public boolean low_performance;
    public boolean double_bonus;
}
