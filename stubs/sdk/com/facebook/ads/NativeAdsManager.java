/*
 * Stand-in for Facebook Audience Network: NativeAdsManager. A load reports no fill (onAdError
 * with AdError.NO_FILL) unless a run or test has handed ads with setTestAds; then onAdsLoaded
 * fires and nextNativeAd hands them out, up to the count asked for. Listeners are called on the
 * main thread, after loadAds returns.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private static final List<NativeAd> testAds = new ArrayList<>();

    /** For runs and tests: the ads every later load serves (none: no fill). */
    public static synchronized void setTestAds(NativeAd... ads) {
        testAds.clear();
        testAds.addAll(Arrays.asList(ads));
    }

    private final String placementId;
    private final int numAdsRequested;
    private final LinkedList<NativeAd> loaded = new LinkedList<>();
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag cacheFlag) {
        final List<NativeAd> served = new ArrayList<>();
        synchronized (NativeAdsManager.class) {
            if (placementId != null) {
                served.addAll(testAds.subList(0, Math.min(numAdsRequested, testAds.size())));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded.clear();
                loaded.addAll(served);
                if (listener == null) {
                    return;
                }
                if (served.isEmpty()) {
                    listener.onAdError(AdError.NO_FILL);
                } else {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public NativeAd nextNativeAd() {
        return loaded.poll();
    }
}
