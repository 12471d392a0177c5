/*
 * Holds a redeem flag with coin, gem and credit amounts.
 */
package torvito.backend.model;

public class RedeemResponse {
    public boolean redeem;
    public int coins;
    public int gems;
    public double credits;
}
