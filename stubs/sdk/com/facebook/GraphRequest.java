/*
 * Stand-in for the Facebook SDK: GraphRequest, only the "me" request. It answers, on the main
 * thread, the requested fields ("fields" parameter) that the account behind the access token has
 * (the account set with LoginManager.setTestAccount); error 190 when that account is no longer
 * signed in.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = accessToken == null ? null : LoginManager.getAccount(accessToken.getUserId());
                if (account == null) {
                    FacebookRequestError error = new FacebookRequestError(190, "Invalid OAuth access token.");
                    callback.onCompleted(null, new GraphResponse(null, error));
                    return;
                }
                JSONObject answer = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                try {
                    for (String field : fields.split(",")) {
                        String name = field.trim();
                        if (account.has(name)) {
                            answer.put(name, account.get(name));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(answer, new GraphResponse(answer, null));
            }
        });
    }
}
