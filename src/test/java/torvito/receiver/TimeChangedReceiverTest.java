package torvito.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import torvito.activity.PassiveVideoActivity;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class TimeChangedReceiverTest {

    @Test
    public void aPendingResetIsRescheduledOneDayFromNow() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        prefs.putInt("video_set_reset_time", Utils.getCurrentSeconds() + 600);

        new TimeChangedReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));

        int expected = Utils.getCurrentSeconds() + PassiveVideoActivity.ONE_DAY_IN_SECONDS;
        assertTrue(Math.abs(prefs.getInt("video_set_reset_time", 0) - expected) <= 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(prefs.getInt("video_set_reset_time", 0), alarm.getTriggerAtMs() / 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ResetVideoReceiver.class.getName(), fired.getComponent().getClassName());
    }
}
