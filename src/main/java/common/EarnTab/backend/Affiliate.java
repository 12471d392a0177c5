package common.EarnTab.backend;

/**
 * One partner offer of the earn tab: its name, what to do, where it leads and its picture.
 */
public class Affiliate {
    public String id;
    public String name;
    public String instructions;
    public String click_url;
    public String image;
}
