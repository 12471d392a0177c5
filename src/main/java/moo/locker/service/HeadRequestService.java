package moo.locker.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

import moo.locker.base.Logger2;
import okhttp3.Response;
import torvito.core.Http;

/**
 * Sends the HEAD request of an ad's tracking URL (extra "tracking_url"), so the click is counted
 * without opening anything.
 */
public class HeadRequestService extends IntentService {

    public HeadRequestService() {
        super("HeadRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent != null ? intent.getStringExtra("tracking_url") : null;
        if (url == null) {
            return;
        }
        try {
            Response response = Http.newRequest().url(url).callHead().execute();
            Logger2.debug("tracking:" + response.code());
            response.close();
        } catch (IOException e) {
            Logger2.debug("tracking failed:" + e);
        }
    }
}
