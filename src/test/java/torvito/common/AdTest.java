package torvito.common;

import static torvito.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
            public void onAdsLoaded2(NativeAd[] nativeAds) {
                heard.add(nativeAds[0].getAdTitle() + "/" + nativeAds[0].getAdCallToAction());
            }

            @Override
            public void onAdError2() {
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

    @Test
    public void theInvitationDataOfANewInstallReachesTheServerOnce() throws Exception {
        server.signIn("100001");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_invitation_code", "BEN200").commit();
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        prefs.putInt2("enable_referral", 1);
        final String[] outcome = new String[1];
        TorvitoAdTrackingService.Listener listener = new TorvitoAdTrackingService.Listener() {
            @Override
            public void onTorvitoComplete(String trackingUrl) {
                outcome[0] = trackingUrl;
            }

            @Override
            public void onTorvitoError(String error) {
                outcome[0] = "error: " + error;
            }
        };
        TorvitoAdTrackingService.setListener(listener);

        // As ProfileActivity does after each profile load.
        Ad.sendInvitationData(app, prefs.getInt("enable_referral", -1) == 1);
        Ad.sendInvitationData(app, prefs.getInt("enable_referral", -1) == 1);

        Intent started = shadowOf(app).getNextStartedService();
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildService(TorvitoAdTrackingService.class, started).create().startCommand(0, 1);
        await(() -> outcome[0] != null);

        assertNotNull(outcome[0]);
        assertTrue(outcome[0], outcome[0].contains("/invite/?ivc=BEN200&mid=1001"));
        assertEquals(1002, server.state().member(1001).referrer);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_invitation_code", null));
    }
}
