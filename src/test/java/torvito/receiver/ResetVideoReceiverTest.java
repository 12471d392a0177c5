package torvito.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ResetVideoReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);

    @Before
    public void cacheNotice() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("update_response", "{\"video\":{\"enable\":true,\"limit\":25,\"per_gem\":5}}").commit();
    }

    private List<Notification> receive(int resetTime) {
        prefs.putInt("video_set_reset_time", resetTime);
        prefs.putInt("viedo_watched_left", 0);
        new ResetVideoReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aDueResetRestoresTheNoticeLimitAndNotifies() {
        List<Notification> posted = receive(Utils.getCurrentSeconds() - 60);
        assertEquals(25, prefs.getInt("viedo_watched_left", 0));
        assertEquals(0, prefs.getInt("video_set_reset_time", 0));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("video", open.getStringExtra("profile.viewpager.page"));
    }

    @Test
    public void aResetNotYetDueChangesNothing() {
        int later = Utils.getCurrentSeconds() + 3600;
        assertTrue(receive(later).isEmpty());
        assertEquals(0, prefs.getInt("viedo_watched_left", 0));
        assertEquals(later, prefs.getInt("video_set_reset_time", 0));
    }
}
