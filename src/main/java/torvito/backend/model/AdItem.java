package torvito.backend.model;

/**
 * One feature block of the notice (an ad network, the video gems, codes, gigs...).
 */
public class AdItem {
    public boolean enable;
    public int coin_estimate;
    public int per_gem;
    public int limit;
}
