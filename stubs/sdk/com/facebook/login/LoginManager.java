/*
 * Stand-in for the Facebook SDK: LoginManager. Signs in the account a run or test sets with
 * setTestAccount (its id, name and email are what the Graph "me" request answers) and cancels
 * when none is set. As with the real SDK, the outcome comes back through the activity's
 * onActivityResult, which the app forwards to its CallbackManager; a login makes a new current
 * AccessToken holding the requested permissions, logOut clears it.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.ResultDelivery;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    /** The request code the real SDK's login screen answers with. */
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;
    private static JSONObject testAccount;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * For runs and tests: the account the next logins sign in (email may be null); a null id
     * clears it, so logins cancel.
     */
    public static synchronized void setTestAccount(String id, String name, String email) {
        if (id == null) {
            testAccount = null;
            return;
        }
        try {
            JSONObject account = new JSONObject().put("id", id).put("name", name).put("verified", true);
            if (email != null) {
                account.put("email", email);
            }
            testAccount = account;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The signed-in account's fields while it is still the one set for runs and tests, else null. */
    public static synchronized JSONObject getAccount(String userId) {
        if (testAccount == null || !testAccount.optString("id").equals(userId)) {
            return null;
        }
        try {
            return new JSONObject(testAccount.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isAccountSignedIn(String userId) {
        return getAccount(userId) != null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra("access_token") : null;
                if (resultCode == Activity.RESULT_OK && token != null) {
                    ArrayList<String> granted = data.getStringArrayListExtra("permissions");
                    AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"),
                            new HashSet<>(granted), Collections.<String>emptySet());
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        JSONObject account;
        synchronized (LoginManager.class) {
            account = testAccount;
        }
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (account != null) {
            data.putExtra("user_id", account.optString("id"));
            data.putExtra("access_token", "EAA" + UUID.randomUUID().toString().replace("-", ""));
            data.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
            resultCode = Activity.RESULT_OK;
        }
        ResultDelivery.deliver(activity, LOGIN_REQUEST_CODE, resultCode, data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
