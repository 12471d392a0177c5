/*
 * Stand-in for the Fyber SDK: RewardedVideoRequester. A request answers, on the main thread, an
 * error before Fyber has been started, no ad unless a run or test has handed one with
 * setTestOffer, and otherwise the handed offer's intent (the screen that shows the video), which
 * one request uses up. The parameters added go into that intent's extras.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoRequester {
    private static Intent testOffer;

    private final RequestCallback callback;
    private final Map<String, String> parameters = new HashMap<>();

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    /** For runs and tests: the intent of the video the next request offers (null: no ad). */
    public static synchronized void setTestOffer(Intent offer) {
        testOffer = offer;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void request(Context context) {
        final boolean started = Fyber.isStarted();
        Intent offer = null;
        if (started) {
            synchronized (RewardedVideoRequester.class) {
                offer = testOffer;
                testOffer = null;
            }
        }
        final Intent intent = offer == null ? null : new Intent(offer);
        if (intent != null) {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else if (intent == null) {
                    callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
                } else {
                    callback.onAdAvailable(intent);
                }
            }
        });
    }
}
