package torvito.backend.model;

/**
 * The double coin offer: seconds left and the most coins it pays.
 */
public class DoubleBonusResponse {
    public int countdown;
    public int max_coin;
}
