/*
 * Stand-in for the Facebook SDK: the access token of the signed-in account. LoginManager makes
 * it current on a login and clears it on logOut; a refresh answers the current token while the
 * account a run or test set (LoginManager.setTestAccount) is still the one it was issued for.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = getCurrentAccessToken();
                if (current == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                } else if (!LoginManager.isAccountSignedIn(current.getUserId())) {
                    setCurrentAccessToken(null);
                    callback.OnTokenRefreshFailed(new FacebookException("The access token is no longer valid"));
                } else {
                    callback.OnTokenRefreshed(current);
                }
            }
        });
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
