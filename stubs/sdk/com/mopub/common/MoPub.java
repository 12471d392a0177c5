/*
 * Stand-in for the MoPub SDK: MoPub. initializeSdk keeps the configuration and reports, on the
 * main thread, that initialization has finished; the consent manager exists from then on.
 * onCreate tells the rewarded-video manager the activity it shows videos over.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideoManager;

public class MoPub {
    private static SdkConfiguration configuration;
    private static PersonalInfoManager personalInfoManager;

    public static void initializeSdk(Context context, final SdkConfiguration sdkConfiguration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (MoPub.class) {
                    configuration = sdkConfiguration;
                    if (personalInfoManager == null) {
                        personalInfoManager = new PersonalInfoManager();
                    }
                }
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static synchronized boolean isSdkInitialized() {
        return configuration != null;
    }

    public static synchronized PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static void onCreate(Activity activity) {
        MoPubRewardedVideoManager.updateActivity(activity);
    }
}
