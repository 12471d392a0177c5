/*
 * Stand-in for the MoPub SDK: MoPubRewardedVideoManager, the activity videos show over and the
 * request parameters of a load (the customer id names the member to reward).
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;

import java.lang.ref.WeakReference;

public class MoPubRewardedVideoManager {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static synchronized void updateActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static synchronized Activity getActivity() {
        return activity.get();
    }

    public static final class RequestParameters {
        public final String keywords;
        public final String userDataKeywords;
        public final Location location;
        public final String customerId;

        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
            this.keywords = keywords;
            this.userDataKeywords = userDataKeywords;
            this.location = location;
            this.customerId = customerId;
        }
    }
}
