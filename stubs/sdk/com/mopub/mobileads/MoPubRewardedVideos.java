/*
 * Stand-in for the MoPub SDK: MoPubRewardedVideos. A load reports no fill unless a run or test
 * has handed a video with setTestVideo; the handed video is then loaded for that ad unit, and
 * showing it plays nothing but reports, in order, started, completed (with the handed reward)
 * and closed. Showing uses the video up, so the next one needs a new hand and load. Every
 * listener call comes on the main thread, after the call that causes it returns.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoPubRewardedVideos {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, MoPubReward> loaded = new HashMap<>();
    private static MoPubReward testVideo;
    private static MoPubRewardedVideoListener listener;

    /** For runs and tests: the next load fills with a video that gives this reward (null: no fill). */
    public static synchronized void setTestVideo(MoPubReward reward) {
        testVideo = reward;
    }

    public static synchronized void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId, MoPubRewardedVideoManager.RequestParameters requestParameters) {
        final boolean filled;
        synchronized (MoPubRewardedVideos.class) {
            if (!loaded.containsKey(adUnitId) && testVideo != null) {
                loaded.put(adUnitId, testVideo);
                testVideo = null;
            }
            filled = loaded.containsKey(adUnitId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener current = currentListener();
                if (current == null) {
                    return;
                }
                if (filled) {
                    current.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    current.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static synchronized boolean hasRewardedVideo(String adUnitId) {
        return loaded.containsKey(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final MoPubReward reward;
        synchronized (MoPubRewardedVideos.class) {
            reward = loaded.remove(adUnitId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener current = currentListener();
                if (current == null) {
                    return;
                }
                if (reward == null) {
                    current.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                current.onRewardedVideoStarted(adUnitId);
                current.onRewardedVideoCompleted(Collections.singleton(adUnitId), reward);
                current.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    private static synchronized MoPubRewardedVideoListener currentListener() {
        return listener;
    }
}
