package torvito.backend.model;

import com.google.gson.JsonSyntaxException;

import torvito.core.App;
import torvito.core.Error;
import torvito.core.Result;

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

    /**
     * The server's reply to an Http result as a Result: the parsed reply, Error.CUSTOM with its
     * message when the server refused, DATA when it cannot be read, NETWORK when none came.
     */
    public static Result parse(Result result, Class<? extends Response> type) {
        if (result.isSuccess() && result.getData() != null) {
            Response response = null;
            try {
                response = App.getGson().fromJson((String) result.getData(), type);
            } catch (JsonSyntaxException ignored) {
            }
            if (response == null) {
                return new Result(Error.DATA);
            }
            if (!response.success) {
                return new Result(Error.CUSTOM, response.message);
            }
            return new Result(null, response);
        }

        return new Result(Error.NETWORK);
    }
}
