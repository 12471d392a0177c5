package common.EarnTab.backend;

import torvito.backend.model.AdsResponse;
import torvito.backend.model.Response;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * The earn tab's offers and partner affiliates from the server. A reply the server refuses
 * becomes Error.CUSTOM with its message.
 */
public class AdBackend {
    private static final String OFFERS_URL = "/offers/";
    private static final String AFFILIATES_URL = "/affiliates/";

    public Result getOffers() {
        return fetch(OFFERS_URL, AdsResponse.class, "AdBackend.offers");
    }

    public Result getAffiliates() {
        return fetch(AFFILIATES_URL, AffiliatesResponse.class, "AdBackend.affiliates");
    }

    private Result fetch(String url, Class<? extends Response> type, String tag) {
        if (!torvito.util.Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        Map<String, String> params = new HashMap<>();
        params.put("view", "json");
        Result result = Http.newRequest()
                .url(url)
                .param(params)
                .tag(tag)
                .execute();

        return Response.parse(result, type);
    }
}
