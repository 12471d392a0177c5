package torvito.backend;

import android.content.Context;

import torvito.backend.model.Ad;
import torvito.backend.model.Response;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.database.SyncTable;
import torvito.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Offer installs: tells the server the member starts an offer's install, and keeps each offer
 * app's install status in SyncTable (4 pending, 5 retention, 6 completed).
 */
public class InstalledBackend {
    private static final String INSTALLS_URL = "/installs/";

    public static Result getItem(Ad ad, Context context) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        Map<String, String> params = new HashMap<>();
        params.put("view", "json");
        params.put("aid", ad.ad_id);
        Result result = Http.newRequest()
                .url(INSTALLS_URL)
                .param(params)
                .tag("InstalledBackend.get_item")
                .execute();

        return Response.parse(result, Response.class);
    }

    public static void updateStatus(Context context, Ad ad, int status) {
        saveStatus(ad.app_id, status);
    }

    public static void updateRetention(Ad ad, int status) {
        saveStatus(ad.app_id, status);
    }

    private static void saveStatus(String appId, int status) {
        if (appId == null) {
            return;
        }
        List<SyncTable> rows = SyncTable.find(SyncTable.class, "app_id = ?", appId);
        SyncTable row = rows.isEmpty() ? new SyncTable() : rows.get(0);
        row.setAppId(appId);
        row.setStatus(status);
        row.save();
    }
}
