/*
 * Stand-in for the OneSignal SDK (3.x): OneSignal. Keeps the tags, the subscription and the
 * player id in memory (getTags and isSubscribed show them to runs and tests). startInit(...)
 * .setNotificationOpenedHandler(...).init() registers the handler told of opened notifications.
 * For runs and tests: receiveNotification hands a notification to the app's extender service
 * (the service declared for "com.onesignal.NotificationExtender"), and openNotification tells the
 * registered handler that the member opened one, or pressed one of its buttons. A notification is
 * given as JSON: {"title", "body", "additionalData": {...}, "actionButtons": [{"id", "text"}]}.
 */
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OneSignal {
    static final String EXTRA_NOTIFICATION = "com.onesignal.notification";

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                notificationOpenedHandler = openedHandler;
            }
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, String> tags = new HashMap<>();
    private static boolean subscribed = true;
    private static String userId;
    private static NotificationOpenedHandler notificationOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized void deleteTag(String key) {
        tags.remove(key);
    }

    public static synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static synchronized boolean isSubscribed() {
        return subscribed;
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        final String id;
        synchronized (OneSignal.class) {
            if (userId == null) {
                userId = UUID.randomUUID().toString();
            }
            id = userId;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(id, null);
            }
        });
    }

    /** For runs and tests: a notification arrives; it is handed to the app's extender service. */
    public static void receiveNotification(Context context, JSONObject notification) {
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            intent.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        }
        intent.putExtra(EXTRA_NOTIFICATION, notification.toString());
        context.startService(intent);
    }

    /**
     * For runs and tests: the member opens a notification (actionId null) or presses its button
     * actionId; the registered handler is told on the main thread.
     */
    public static void openNotification(JSONObject notification, String actionId) {
        final OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        try {
            result.notification.payload = OSNotificationPayload.fromJson(notification);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        result.action = new OSNotificationAction();
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = actionId;
        final NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = notificationOpenedHandler;
        }
        if (handler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.notificationOpened(result);
                }
            });
        }
    }
}
