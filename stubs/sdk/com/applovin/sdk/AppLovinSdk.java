/*
 * Stand-in for the AppLovin SDK: initializeSdk marks the SDK started for the application.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static Context applicationContext;

    public static synchronized void initializeSdk(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
