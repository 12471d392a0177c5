package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.moo.joy.cronus.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvito.ServerRule;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class PassiveVideoActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);

    @Before
    public void cacheNotice() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_response",
                "{\"video\":{\"enable\":true,\"limit\":10,\"per_gem\":1},\"mopub_video\":{\"enable\":true},\"fyber_video\":{\"enable\":true}}").commit();
    }

    /** The status text once it differs from the loading text. */
    private String statusAfterLoading(PassiveVideoActivity activity) throws InterruptedException {
        TextView status = (TextView) activity.findViewById(R.id.video_status);
        String loading = app.getString(R.string.passive_video_loading);
        String crediting = app.getString(R.string.passive_video_crediting);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = status.getText().toString();
            if (!text.equals(loading) && !text.equals(crediting)) {
                return text;
            }
            Thread.sleep(10);
        }
        return status.getText().toString();
    }

    @Test
    public void aHandedVideoIsShownAndTheLastWatchOfTheDayIsCredited() throws InterruptedException {
        server.signIn("100001");
        prefs.putInt("viedo_watched_left", 1);
        MoPubRewardedVideos.setTestVideo(MoPubReward.success("gem", 1));

        PassiveVideoActivity activity = Robolectric.buildActivity(PassiveVideoActivity.class).setup().get();

        assertEquals("Video watched: 1 gem added", statusAfterLoading(activity));
        assertEquals(4, server.state().member(1001).gems);
        assertEquals(0, prefs.getInt("viedo_watched_left", -1));
        // No video is left today: the allowance comes back in a day, by alarm.
        int resetTime = prefs.getInt("video_set_reset_time", 0);
        assertTrue(resetTime >= Utils.getCurrentSeconds() + PassiveVideoActivity.ONE_DAY_IN_SECONDS - 5);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void withoutAVideoTheScreenSaysSoAndNothingIsCounted() throws InterruptedException {
        prefs.putInt("viedo_watched_left", 3);

        PassiveVideoActivity activity = Robolectric.buildActivity(PassiveVideoActivity.class).setup().get();

        assertEquals(app.getString(R.string.passive_video_none), statusAfterLoading(activity));
        assertEquals(3, prefs.getInt("viedo_watched_left", -1));
    }
}
