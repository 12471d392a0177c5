package torvito.backend.model;

/**
 * What a game page's encrypt call sends: the time in seconds and the page's code.
 */
public class PlayParamResponse {
    public int t;
    public String v;
}
