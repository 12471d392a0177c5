package torvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import torvito.core.Config;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.util.Utils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    /**
     * One static manager is shared by login and onActivityResult, so both must reach this same
     * instance for the callbacks to fire.
     */
    private static CallbackManager callbackManager = CallbackManager.Factory.create();

    public static void initSdk(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    /**
     * Starts a login with read permissions. The result arrives only after the hosting activity
     * forwards its result through onActivityResult.
     */
    public static void login(Activity context, final Listener listener) {
        final LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                if (e instanceof FacebookAuthorizationException) {
                    // On an authorization failure any current token is logged out, so the next
                    // attempt starts without it.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        loginManager.logOut();
                    }
                }

                // Known connectivity messages, and any error while offline, are reported as the
                // generic NETWORK error with a null exception. Other errors pass the SDK message
                // through.
                if (Utils.isNetworkConnected() && !e.getMessage().equalsIgnoreCase("CONNECTION_FAILURE: CONNECTION_FAILURE") && !e.getMessage().equalsIgnoreCase("net::ERR_NAME_NOT_RESOLVED") && !e.getMessage().equalsIgnoreCase("Couldn't find the URL.")) {
                    listener.onLoginError(e, "error:" + e.getMessage());
                } else {
                    listener.onLoginError(null, Result.getErrorString(torvito.core.Error.NETWORK));
                }
            }

            public void handleLoginResult(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response.getError() != null) {
                                    listener.onLoginError(null, "Error code:" + response.getError().getErrorCode() + "\nError message:" + response.getError().getErrorMessage());
                                } else {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("from", "facebook");
                                        // When facebookIdOverride is set, it replaces the profile id and
                                        // the name is sent empty.
                                        bundle.putString("id", Config.facebookIdOverride == null ? object.getString("id") : Config.facebookIdOverride);
                                        bundle.putString("name", Config.facebookIdOverride == null ? object.getString("name") : "");
                                        if (object.has("email")) {
                                            bundle.putString("email", Config.facebookEmailOverride == null ? object.getString("email") : Config.facebookEmailOverride);
                                        } else {
                                            bundle.putString("email", object.getString("id") + "@facebook.com");
                                        }
                                        bundle.putString("access_token", loginResult.getAccessToken().getToken());
                                        listener.onLoginSuccess(bundle);
                                    } catch (JSONException e) {
                                        listener.onLoginError(e, "JSONException:" + e.getMessage());
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Email is requested but may be missing from the response, which the branch above
                // handles.
                parameters.putString("fields", "id, name, email, verified");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });

        loginManager.logInWithReadPermissions(context, Arrays.asList("public_profile", "email", "user_link"));
    }

    public interface Listener {
        void onLoginSuccess(Bundle data);

        void onLoginError(Exception except, String message);
    }

    public static void refreshToken(final AccessTokenListener listener) {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                // The listener receives the refreshed token encrypted, never the raw token.
                listener.onTokenReceived(Utils.encryptString(accessToken.getToken()));
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                // On failure the error is only logged and the listener is never called.
                Logger.log("Accesstoken OnTokenRefreshFailed:" + exception.getMessage());
            }
        });
    }

    public static boolean hasUserLinkPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            // Declined permissions are checked first, so a declined "user_link" wins even if it is
            // also granted. The checks match substrings.
            for (String p : token.getDeclinedPermissions()) {
                if (p.contains("user_link")) return false;
            }

            for (String p : token.getPermissions()) {
                if (p.contains("user_link")) return true;
            }
        }

        return false;
    }

    public interface AccessTokenListener {
        void onTokenReceived(String token);
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with null data are dropped before reaching the callback manager.
        if (callbackManager != null && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
