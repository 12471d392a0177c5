package torvito.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvito.ServerRule;
import torvito.activity.ProfileActivity;
import torvito.backend.ProfileBackend;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationOpenedHandlerTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the push (App registered the handler with OneSignal) and returns what it started. */
    private Intent open(String actionId) throws Exception {
        JSONObject data = new JSONObject().put("link", "http://draw.example/");
        if (actionId == null) {
            data.put("page", "luckyDraw");
        }
        OneSignal.openNotification(new JSONObject().put("title", "Draw today").put("additionalData", data), actionId);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openingAPushOpensTheMainScreenOnItsPage() throws Exception {
        Intent opened = open(null);
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("luckyDraw", opened.getStringExtra("profile.viewpager.page"));
        assertEquals("http://draw.example/", opened.getStringExtra("other_url"));
    }

    @Test
    public void itsButtonsShareRateAndOpenTheFaq() throws Exception {
        server.signIn("100001");
        new ProfileBackend(app).fetchProfile(null);
        Intent share = open("share_id");
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        assertEquals("market://details?id=" + app.getPackageName(), open("rate_id").getDataString());

        Intent faq = open("faq_id");
        assertEquals(ProfileActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("faq", faq.getStringExtra("profile.viewpager.page"));
    }
}
