package moo.locker.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import moo.locker.backend.SearchUrls;
import moo.locker.base.Logger2;
import moo.locker.base.WebConfig;
import torvito.core.Http;
import torvito.core.Result;

/**
 * Tells the server an installed app was opened from the lock screen's search (extras
 * "installed_app_title", "installed_app_id").
 */
public class LogSearchService extends IntentService {

    public LogSearchService() {
        super("LogSearchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", intent.getStringExtra("installed_app_title"));
        params.put("app_id", intent.getStringExtra("installed_app_id"));
        params.put("ua", WebConfig.userAgent);
        Result result = Http.newRequest().url(SearchUrls.LOG_SEARCH_URL).param(params).post().execute();
        Logger2.debug("log search:" + result.isSuccess());
    }
}
