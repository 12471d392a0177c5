/*
 * Builds and posts a high-priority notification that opens the given intent when tapped and
 * dismisses itself. On Android O and later, it first creates or refreshes an app-named channel and
 * posts to that channel instead of the caller's channelId. The notification id comes from
 * Utils.getCurrentSeconds().
 */
package torvito.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import torvito.util.ResourcesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

public class CustomNotification {
    private static int notificationId = 1;
    public static void showNotification(Context context, String channelId, String title, String message, Intent intent) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 on, the channelId argument is ignored. Calling createNotificationChannel
        // with an id that already exists does not recreate the channel, so repeated calls are
        // cheap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = Utils.getAppLabel() + "_channel";
            String syncChannelId = Utils.getAppLabel() + "_channel_sync";
            String channelDescription = Utils.getAppLabel() + "_syncing_channel";
            NotificationChannel channel = new NotificationChannel(syncChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channel.enableVibration(true);
            // Android reads the pattern as alternating off and on durations in milliseconds,
            // starting with the 100 ms wait before the first vibration.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(channel);
            channelId = syncChannelId;
        }

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ResourcesUtil.getColor(R.color.notification_accent_color))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .build();
        // These flags modify the caller's Intent object. NEW_TASK lets a non-activity context
        // start it, and CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is always 0, so equivalent intents share one PendingIntent.
        // FLAG_UPDATE_CURRENT lets the newest extras replace older ones, and FLAG_ONE_SHOT allows
        // it to fire once.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting with an id already on screen replaces that notification rather than adding
        // another.
        manager.notify(Utils.getCurrentSeconds(), notification);
    }
}
