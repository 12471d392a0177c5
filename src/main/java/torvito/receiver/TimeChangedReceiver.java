package torvito.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import torvito.activity.PassiveVideoActivity;
import torvito.core.Logger;
import torvito.util.SharedPreferencesUtil;

import java.util.Calendar;

/**
 * After a manual clock change, cancels the pending reset alarm. If a reset is pending, it
 * reschedules it one day from now.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent resetIntent = new Intent(context, ResetVideoReceiver.class);
            resetIntent.putExtra("video_notified", false);
            // Request code 333333 and this intent must match the scheduled alarm's PendingIntent
            // for cancel to find it; extras are not part of that match.
            PendingIntent resetPendingIntent = PendingIntent.getBroadcast(context, 333333, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(resetPendingIntent);

            SharedPreferencesUtil preferences = new SharedPreferencesUtil(context);
            Logger.debug("TimeChangedReceiver:onReceive:" + preferences.getInt("video_set_reset_time", 0));
            // Reschedule the reset if a reset time is set
            if (preferences.getInt("video_set_reset_time", 0) > 0) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The full day is counted from now, not from the old reset time.
                calendar.add(Calendar.SECOND, PassiveVideoActivity.ONE_DAY_IN_SECONDS);
                // Stored as int epoch seconds, the unit ResetVideoReceiver compares against
                // Utils.getCurrentSeconds.
                preferences.putInt("video_set_reset_time", Long.valueOf(calendar.getTimeInMillis() / 1000).intValue());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 333333, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }
}
