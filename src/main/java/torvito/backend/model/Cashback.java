package torvito.backend.model;

/**
 * One cashback record of the history; timestamp is in seconds, as text.
 */
public class Cashback {
    public String timestamp;
    // What the cashback was for and the coins it pays, shown in the history rows.
    public String title;
    public int coins;
}
