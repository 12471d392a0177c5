package torvito.backend.model;

/**
 * The member's offer counters.
 */
public class Stats {
    public int impression;
    public int click;
    public int installs;
}
