package torvito.receiver;

import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.PushResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.util.SharedPreferencesUtil;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import java.util.List;

/**
 * This service is called when user receive push notification
 */
public class PushNotificationReceiver extends NotificationExtenderService {

    /**
     *
     * @param message From onesignal
     * @return Always true.
     */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult message) {
        // Without a payload, pushResponse stays null and only the notification step can run.
        PushResponse pushResponse = null;
        if (message.payload.additionalData != null) {
            pushResponse = App.getGson().fromJson(message.payload.additionalData.toString(), PushResponse.class);
            Logger.debug("OneSignal:\n" + message.payload.additionalData.toString());
        }

        if (pushResponse != null) {
            ProfileResponse profileResponse = ProfileBackend.loadProfile();
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
            // These are stored only when a profile with an invite code is loaded. "{INVITE_CODE}"
            // is replaced, so "x?ref={INVITE_CODE}" with code "AB12" becomes "x?ref=AB12".
            if (profileResponse != null && profileResponse.profile.invite_code != null) {
                if (pushResponse.cashout_image != null) {
                    sharedPreferencesUtil.putString("cashback_image", pushResponse.cashout_image.replace("{INVITE_CODE}", profileResponse.profile.invite_code));
                }
                if (pushResponse.cashout_share != null) {
                    sharedPreferencesUtil.putString("cashback_url", pushResponse.cashout_share.replace("{INVITE_CODE}", profileResponse.profile.invite_code));
                }
            }
            // Empty strings are skipped, so values stored by earlier pushes are kept.
            if (pushResponse.cashout_coins != null && !pushResponse.cashout_coins.isEmpty()) {
                sharedPreferencesUtil.putString("cashout_coins", pushResponse.cashout_coins);
            }
            if (pushResponse.cashout_name != null && !pushResponse.cashout_name.isEmpty()) {
                sharedPreferencesUtil.putString("cashout_name", pushResponse.cashout_name);
            }
            if (pushResponse.cashout_gem != null && !pushResponse.cashout_gem.isEmpty()) {
                sharedPreferencesUtil.putString("cashout_gem", pushResponse.cashout_gem);
            }
            if (pushResponse.promote_type != null && !pushResponse.promote_type.isEmpty()) {
                // A "rate" promotion is stored only when rating is not hidden; other types are
                // always stored.
                if (!pushResponse.promote_type.equals("rate") || !Config.isRateHidden) {
                    sharedPreferencesUtil.putString("promotion", pushResponse.promote_type);
                }
            }
            if (pushResponse.tag != null && !pushResponse.tag.isEmpty()) {
                OneSignal.deleteTag(pushResponse.tag);
            }

            if (pushResponse.bg_link != null && !pushResponse.bg_link.isEmpty()) {
                sendBackgroundLink(pushResponse.bg_link);
            }

            if (pushResponse.js_callback != null && !pushResponse.js_callback.isEmpty()) {
                // This local broadcast reaches only receivers registered in this process.
                Intent messageIntent = new Intent("extendWebViewFragment_callback_receiver");
                messageIntent.putExtra("extendWebViewFragment_js_callback", pushResponse.js_callback);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageIntent);
            }

            // check if notify from server to refresh the webview page
            Intent messageIntent = new Intent("webview.receiver");
            // Sent for every parsed payload, whatever fields it has.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageIntent);
        }

        // show notification if needed
        if (message.payload.title != null && !message.payload.title.isEmpty()) {
            // Runs only when this string is non-null and non-empty.
            buildNotificationWithoutRate(message);
        }
        return true;
    }

    /**
     * Build the notification here, removing the rate button when rating is not supported.
     * @param message onesignal message
     * @return Always true.
     */
    private boolean buildNotificationWithoutRate(final OSNotificationReceivedResult message) {
        // Removes the first button whose id equals "rate_id", ignoring case, when rating is
        // unsupported. Only that first match is removed.
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder notif) {
                notif.setAutoCancel(true);
                List<OSNotificationPayload.ActionButton> listActions = message.payload.actionButtons;

                // index counts the buttons before the match. notif.mActions must list buttons in the same
                // order as listActions for the right one to go.
                int index = 0;
                boolean isRemoveAction = false;
                if (listActions != null) {
                    for (OSNotificationPayload.ActionButton button : listActions) {
                        if (!Config.isRateSupported && button.id.equalsIgnoreCase("rate_id")) {
                            isRemoveAction = true;
                            break;
                        }
                        index++;
                    }
                }
                if (isRemoveAction) {
                    notif.mActions.remove(index);
                }

                return notif;
            }
        };

        displayNotification(overrideSettings);
        return true;
    }

    /**
     * Submits the link through ProfileBackend using the application context.
     */
    private void sendBackgroundLink(String link) {
        ProfileBackend backend = new ProfileBackend(getApplicationContext());
        backend.submitRequest(link);
    }
}
