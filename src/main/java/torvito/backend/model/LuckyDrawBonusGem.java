package torvito.backend.model;

/**
 * Lucky draw gem bonus of the notice: gems per 1000 coins and the least coins it needs.
 */
public class LuckyDrawBonusGem {
    public int gem_per_1k_coin;
    public int min;
}
