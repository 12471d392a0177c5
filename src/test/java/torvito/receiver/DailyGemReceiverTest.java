package torvito.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvito.activity.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class DailyGemReceiverTest {

    @Test
    public void postsTheGemNotificationOpeningTheOfferPage() {
        Application app = RuntimeEnvironment.getApplication();
        new DailyGemReceiver().onReceive(app, new Intent());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("\uD83C\uDF08 Your daily gem is ready", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("offer", open.getStringExtra("profile.viewpager.page"));
    }
}
