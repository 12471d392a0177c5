package torvito.backend.model;

/**
 * Common reply of the app's server: whether the request was done and a message to show.
 */
public class Response {
    public boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
