package torvito.backend.model;

/**
 * The running quest: progress in percent, its end in seconds and a format text for the time left.
 */
public class Quest {
    public int achievePercentage;
    public int quest_end_time;
    public String content;
}
