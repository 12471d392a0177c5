package moo.locker.backend;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import moo.locker.AdLauncher;
import moo.locker.backend.model.Ad;
import moo.locker.base.AppContext;
import moo.locker.base.Logger2;
import torvito.core.Http;
import torvito.core.Result;

/**
 * The lock screen's calls to the server, sent off the main thread: each unlock is reported, and
 * the offers for the next lock screen's ad page are fetched into AppContext.
 */
public class LockscreenBackend {
    static final String UNLOCK_URL = "/lockscreen/unlock";
    static final String ADS_URL = "/lockscreen/ads";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onUnlock(Context context) {
        final Map<String, String> params = new HashMap<>();
        params.put("uid", AdLauncher.getUserId(context));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = Http.newRequest().url(UNLOCK_URL).param(params).post().execute();
                Logger2.debug("unlock:" + result.getData());
                fetchAds();
            }
        });
    }

    public void loadAds() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchAds();
            }
        });
    }

    private static void fetchAds() {
        Result result = Http.newRequest().url(ADS_URL).execute();
        if (result.isSuccess() && result.getData() != null) {
            try {
                AdsResponse response = AppContext.getGson().fromJson((String) result.getData(), AdsResponse.class);
                if (response != null && response.ads != null) {
                    AppContext.getInstance().setAds(response.ads);
                }
            } catch (JsonSyntaxException e) {
                Logger2.debug("ads:" + e);
            }
        }
    }

    private static class AdsResponse {
        List<Ad> ads;
    }
}
