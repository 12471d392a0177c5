package torvito.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.ServerRule.await;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import torvito.ServerRule;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.Config;
import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void rateSupported() {
        Config.isRateSupported = true;
    }

    @Test
    public void aPushStoresItsDataSendsTagAndLinkBroadcastsAndNotifies() throws Exception {
        server.signIn("100001");
        ProfileResponse profile = (ProfileResponse) new ProfileBackend(app).fetchProfile(null).getData();
        final int gems = server.state().member(1001).gems;
        OneSignal.sendTag("cashout_promo", "1");
        Config.isRateSupported = false;
        final List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("extendWebViewFragment_js_callback"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("webview.receiver"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("extendWebViewFragment_callback_receiver"));

        JSONObject data = new JSONObject().put("cashout_share", "http://share.example/?ref={INVITE_CODE}")
                .put("cashout_name", "PayPal").put("cashout_coins", "5000").put("promote_type", "invite")
                .put("tag", "cashout_promo").put("bg_link", profile.profile.claim_gem).put("js_callback", "reload()");
        OneSignal.receiveNotification(app, new JSONObject().put("title", "You cashed out").put("additionalData", data)
                .put("actionButtons", new org.json.JSONArray("[{\"id\":\"share_id\"},{\"id\":\"rate_id\"}]")));
        Robolectric.buildService(PushNotificationReceiver.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getAllNotifications().size() == 1 && broadcasts.size() == 2;
            }
        });
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        assertEquals("http://share.example/?ref=ANA100", prefs.getString("cashback_url", null));
        assertEquals("PayPal", prefs.getString("cashout_name", null));
        assertEquals("invite", prefs.getString("promotion", null));
        assertFalse(OneSignal.getTags().containsKey("cashout_promo"));
        assertTrue(server.state().member(1001).gems > gems);
        assertTrue(broadcasts.contains("extendWebViewFragment_callback_receiver:reload()"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You cashed out", notification.extras.getString(Notification.EXTRA_TITLE));
        // Rating is unsupported, so only the share button is left.
        assertEquals(1, notification.actions.length);
    }
}
