/*
 * Stand-in for the Fyber SDK: Fyber.with(appId, activity)...start() starts the SDK for a user;
 * requesters answer an error until it has been started.
 */
package com.fyber;

import android.app.Activity;

public class Fyber {
    private static String startedAppId;
    private static String startedUserId;

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Fyber start() {
        synchronized (Fyber.class) {
            startedAppId = appId;
            startedUserId = userId;
        }
        return this;
    }

    public static synchronized boolean isStarted() {
        return startedAppId != null;
    }

    public static synchronized String getUserId() {
        return startedUserId;
    }
}
