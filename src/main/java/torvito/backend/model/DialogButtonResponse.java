package torvito.backend.model;

/**
 * One button of a server dialog: its label, a JavaScript callback or an action type with its text.
 */
public class DialogButtonResponse {
    public String name;
    public String callback;
    public String type;
    public String message;
}
