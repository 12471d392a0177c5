package com.torvito;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

/**
 * Sends the invitation data that Ad.sendInvitationData hands it (the "moolocker_data" query, the
 * app hash and key, the debug flag) to the app's server, /tracking/, through Http, whose cookie
 * store carries the same session cookies as "moolocker_cookie". The registered Listener is told,
 * on the main thread, the tracking URL the server answers, or the error.
 */
public class TorvitoAdTrackingService extends Service {

    public interface Listener {
        void onTorvitoComplete(String trackingUrl);

        void onTorvitoError(String error);
    }

    private static WeakReference<Listener> listener = new WeakReference<>(null);

    public static void setListener(Listener trackingListener) {
        listener = new WeakReference<>(trackingListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || intent.getStringExtra("moolocker_data") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        final Map<String, String> params = Utils.parseQueryString(intent.getStringExtra("moolocker_data"));
        params.put("hash", intent.getStringExtra("moolocker_app_hash"));
        params.put("app_key", intent.getStringExtra("moolocker_app_key"));
        params.put("debug", intent.getBooleanExtra("moolocker_debug", false) ? "1" : "0");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = Http.newRequest().url("/tracking/").param(params).post().execute();
                String trackingUrl = null;
                String error = result.getMessage();
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject((String) result.getData());
                        if (json.optBoolean("success")) {
                            trackingUrl = json.optString("tracking_url");
                        } else {
                            error = json.optString("message");
                        }
                    } catch (JSONException e) {
                        error = "Unreadable answer: " + e.getMessage();
                    }
                }
                report(trackingUrl, error, startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void report(final String trackingUrl, final String error, final int startId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Listener current = listener.get();
                if (current != null) {
                    if (trackingUrl != null) {
                        current.onTorvitoComplete(trackingUrl);
                    } else {
                        current.onTorvitoError(error);
                    }
                }
                stopSelf(startId);
            }
        });
    }
}
