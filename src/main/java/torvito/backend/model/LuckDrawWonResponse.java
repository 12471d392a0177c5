package torvito.backend.model;

/**
 * The lucky draw page's result: tickets, payment switch, a win text with its link and the
 * provably-fair page.
 */
public class LuckDrawWonResponse {
    public boolean enablePayment;
    public int totalTicket;
    public String content;
    public String link;
    public String provablyFairLink;
}
