package torvito.common;

import static torvito.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.torvito.TorvitoAdTrackingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import torvito.ServerRule;
import torvito.activity.ProfileActivityTest;
import torvito.backend.LoginBackend;
import torvito.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aHandedNativeAdReachesTheListenerAndNoFillReportsAnError() {
        final List<String> heard = new ArrayList<>();
        Ad.NativeAdsListener listener = new Ad.NativeAdsListener() {
            @Override
            public void onAdsLoaded(NativeAd[] nativeAds) {
                heard.add(nativeAds[0].getAdTitle() + "/" + nativeAds[0].getAdCallToAction());
            }

            @Override
            public void onAdError() {
                heard.add("error");
            }
        };

        NativeAdsManager.setTestAds(new NativeAd("ad-1", "Puzzle Land", "Free game", "Install", null, null));
        Ad.loadNativeAds(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        NativeAdsManager.setTestAds();
        Ad.loadNativeAds(app, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[Puzzle Land/Install, error]", heard.toString());
    }

    /** A member who signed up with an invitation code: the main screen hands the invitation data on once. */
    @Test
    public void theInvitationDataOfANewInstallReachesTheServerOnce() throws Exception {
        Bundle account = new Bundle();
        account.putString("id", "300001");
        account.putString("name", "Cara Tan");
        account.putString("invitation_code", "BEN200");
        account.putString("from", "facebook");
        new LoginBackend().register(account);
        server.signIn("300001");
        // As LoginActivity does once the code is accepted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_invitation_code", "BEN200").commit();

        // The profile (asked with sdk=1) says enable_referral_sdk, and the main screen sends the data.
        ProfileActivityTest.start(null);
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(TorvitoAdTrackingService.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        // As ProfileActivity does after each later profile load.
        Ad.sendInvitationData(app, prefs.getInt("enable_referral", -1) == 1);
        assertNull(shadowOf(app).getNextStartedService());

        final String[] outcome = new String[1];
        TorvitoAdTrackingService.setListener(new TorvitoAdTrackingService.Listener() {
            @Override
            public void onTorvitoComplete(String trackingUrl) {
                outcome[0] = trackingUrl;
            }

            @Override
            public void onTorvitoError(String error) {
                outcome[0] = "error: " + error;
            }
        });
        Robolectric.buildService(TorvitoAdTrackingService.class, started[0]).create().startCommand(0, 1);
        await(() -> outcome[0] != null);

        int uid = server.state().memberBySid("300001").uid;
        assertTrue(outcome[0], outcome[0].contains("/invite/?ivc=BEN200&mid=" + uid));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_invitation_code", null));
        ProfileActivityTest.closeScreens();
    }
}
