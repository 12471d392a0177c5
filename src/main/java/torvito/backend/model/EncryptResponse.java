package torvito.backend.model;

/**
 * Reply to the games encrypt link: the JavaScript to run in the game page.
 */
public class EncryptResponse extends Response {
    public String callback;
}
