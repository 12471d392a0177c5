/*
 * Stand-in for the OneSignal SDK: NotificationExtenderService, the app's hook into arriving
 * notifications. Each notification OneSignal.receiveNotification hands it goes, off the main
 * thread, to onNotificationProcessing; displayNotification then posts it (title, body, one action
 * per button, passed through the override's extender). A notification the app does not handle
 * (false) is posted as it came.
 */
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {
    private static final String CHANNEL_ID = "onesignal_default";
    private static int nextNotificationId = 1;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private OSNotificationReceivedResult current;
    private boolean displayed;

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected void onHandleIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(OneSignal.EXTRA_NOTIFICATION);
        if (json == null) {
            return;
        }
        current = new OSNotificationReceivedResult();
        try {
            current.payload = OSNotificationPayload.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return;
        }
        displayed = false;
        if (!onNotificationProcessing(current) && !displayed) {
            displayNotification(new OverrideSettings());
        }
    }

    protected final void displayNotification(OverrideSettings overrideSettings) {
        if (current == null || displayed) {
            return;
        }
        displayed = true;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(current.payload.title)
                .setContentText(current.payload.body);
        if (current.payload.actionButtons != null) {
            for (OSNotificationPayload.ActionButton button : current.payload.actionButtons) {
                builder.addAction(0, button.text, null);
            }
        }
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        int id;
        synchronized (NotificationExtenderService.class) {
            id = nextNotificationId++;
        }
        manager.notify(id, builder.build());
    }
}
