package torvito.backend;

import torvito.backend.model.EncryptResponse;
import torvito.core.App;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * Has the server sign a game page's link for the member. The page's code arrives encoded
 * (Utils.encryptParams of a PlayParamResponse). Any parsed reply is returned as data, refused or
 * not; a failed request has none, so the caller retries.
 */
public class GamesBackend {
    private static final String ENCRYPT_URL = "/games/encrypt/";

    public Result encryptLink(String link, String code) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        Map<String, String> params = new HashMap<>();
        params.put("view", "json");
        params.put("link", link);
        params.put("code", code);
        Result result = Http.newRequest()
                .url(ENCRYPT_URL).post()
                .param(params)
                .tag("GamesBackend.encrypt")
                .execute();

        if (result.isSuccess() && result.getData() != null) {
            EncryptResponse response = null;
            try {
                response = App.getGson().fromJson((String) result.getData(), EncryptResponse.class);
            } catch (JsonSyntaxException ignored) {
            }
            return response != null ? new Result(null, response) : new Result(Error.DATA);
        }

        return new Result(Error.NETWORK);
    }
}
