package torvito.receiver;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import torvito.activity.ProfileActivity;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.PushResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.util.Utils;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.intercom.android.sdk.Intercom;

/**
 * This function is called when user clicked on push notification
 */
public class PushNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * These must stay final with literal values, because the switch uses them as case labels.
     */
    private final String shareIdKey = "share_id";
    private final String faqIdKey = "faq_id";
    private final String helpIdKey = "help_id";

    private final Context context;

    public PushNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    /**
     * Action-button presses are handled first. Any other open, and button cases that leave
     * isOpenActivity false, reach the ProfileActivity launch at the end.
     */
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Intent openIntent = new Intent(context, ProfileActivity.class);

        if (result.action.type == OSNotificationAction.ActionType.ActionTaken) {
            // Check which action button pressed.
            Log.i("OneSignalActionBar", "Button pressed with id: " + result.action.actionID);
            Intent intent;
            // When true, intent is started and the method returns. When false, ProfileActivity
            // opens with the payload's extras.
            boolean isOpenActivity = true;

            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ProfileResponse profileResponse = ProfileBackend.loadProfile();

            switch (result.action.actionID) {
                // With a loaded profile this shares and returns. Without one it opens
                // ProfileActivity.
                case shareIdKey:
                    if (profileResponse != null) {
                        Utils.shareProfile(context, profileResponse);
                        return;
                    }
                    isOpenActivity = false;
                    break;

                case faqIdKey:
                    // The payload's page below can still overwrite this extra.
                    openIntent.putExtra("profile.viewpager.page", "faq");
                    isOpenActivity = false;
                    break;

                case helpIdKey:
                    // Intercom is used only when a profile is loaded and has intercom set; that
                    // path returns at once.
                    if (profileResponse == null
                            || !profileResponse.profile.intercom) {
                        Utils.openFacebookPage(context, Config.getFacebookSdkId());
                    } else {
                        Intercom.client().displayConversationsList();
                        return;
                    }
                    break;

                case "rate_id":
                    if (Config.isRateSupported) {
                        // If nothing handles this URI, the ActivityNotFoundException is swallowed
                        // and nothing opens.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Utils.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        isOpenActivity = false;
                    }
                    break;

                default:
                    isOpenActivity = false;
                    break;
            }

            if (isOpenActivity) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {

                }
                return;
            }
        }

        PushResponse pushResponse = null;
        // Without a payload, pushResponse stays null and only the flags below are added.
        if (result.notification.payload.additionalData != null) {
            pushResponse = App.getGson().fromJson(result.notification.payload.additionalData.toString(), PushResponse.class);
        }

        // Empty page or link strings are skipped, so earlier extras stay.
        if (pushResponse != null && pushResponse.page != null && !pushResponse.page.isEmpty()) {
            openIntent.putExtra("profile.viewpager.page", pushResponse.page);
        }

        if (pushResponse != null && pushResponse.link != null && !pushResponse.link.isEmpty()) {
            openIntent.putExtra("other_url", pushResponse.link);
        }

        // NEW_TASK is required because context need not be an Activity. CLEAR_TOP reuses an
        // existing ProfileActivity and drops the activities above it.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(openIntent);
    }
}
