package torvito.core;

import com.moo.joy.cronus.R;

import torvito.util.ResourcesUtil;

/**
 * Outcome of a backend call: no error and the data, or an Error (with the server's message as
 * data for Error.CUSTOM).
 */
public class Result {
    private final Error error;
    private final Object data;

    public Result(Error error) {
        this(error, null);
    }

    public Result(Error error, Object data) {
        this.error = error;
        this.data = data;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public Error getError() {
        return error;
    }

    public Object getData() {
        return data;
    }

    /**
     * The server's own message for Error.CUSTOM, the text for any other error, null on success.
     */
    public String getMessage() {
        if (error == null) {
            return null;
        }
        if (error == Error.CUSTOM && data != null) {
            return String.valueOf(data);
        }
        return getErrorString(error);
    }

    public static String getErrorString(Error error) {
        switch (error) {
            case OFFLINE:
                return ResourcesUtil.getString(R.string.error_offline);
            case DATA:
                return ResourcesUtil.getString(R.string.error_data);
            default:
                return ResourcesUtil.getString(R.string.error_network);
        }
    }
}
