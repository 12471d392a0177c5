/*
 * Holds one task category from the JSON list that GigsBackend.getTasks parses.
 */
package common.Gigs.backend;

public class GigsCatResponse {
    public String icon;
    public int max_coin;
    public String title;
    public String url;
}
