package torvito.backend.model;

/**
 * One invited member of the referral history; gem_url claims its gem and is null once claimed.
 */
public class Referrer {
    public int timestamp;
    public String gem_url;
    // The invited member's name, shown in the invite rows.
    public String name;
}
