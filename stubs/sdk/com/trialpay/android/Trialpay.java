/*
 * Stand-in for the TrialPay SDK: its entry class. initApp starts it for a member; onResume and
 * onPause track the activity its offer wall shows over. open shows nothing (no fill) unless a run
 * or test has handed an offer wall with setTestOfferwall; that intent is then started from the
 * resumed activity, with the member and touchpoint as extras.
 */
package com.trialpay.android;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class Trialpay {
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static String appKey;
    private static String sid;
    private static Intent testOfferwall;

    /** For runs and tests: the offer wall open shows (null: no fill). */
    public static synchronized void setTestOfferwall(Intent offerwall) {
        testOfferwall = offerwall;
    }

    public static synchronized void initApp(Activity activity, String trialpayAppKey, String memberId) {
        appKey = trialpayAppKey;
        sid = memberId;
        currentActivity = new WeakReference<>(activity);
    }

    public static synchronized void onResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static synchronized void onPause() {
        currentActivity = new WeakReference<>(null);
    }

    public static void open(String touchpointName) {
        Activity activity;
        Intent offerwall;
        synchronized (Trialpay.class) {
            activity = currentActivity.get();
            offerwall = appKey == null || testOfferwall == null ? null : new Intent(testOfferwall);
            if (offerwall != null) {
                offerwall.putExtra("sid", sid).putExtra("touchpoint", touchpointName);
            }
        }
        if (activity != null && offerwall != null) {
            activity.startActivity(offerwall);
        }
    }
}
