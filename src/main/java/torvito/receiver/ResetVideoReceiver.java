package torvito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import torvito.activity.ProfileActivity;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.common.CustomNotification;
import torvito.core.Logger;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

/**
 * Fires when the video-limit reset alarm goes off, or with video_notified true to notify only.
 */
public class ResetVideoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("ResetVideoReceiver:" + intent.getBooleanExtra("video_notified", false));
        final SharedPreferencesUtil preferences = new SharedPreferencesUtil(context);

        // The Handler uses the looper of the onReceive thread. The work runs 2000 ms after
        // onReceive returns.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isResetLimit = intent.getBooleanExtra("video_notified", false);
                // With video_notified true it only posts the notification and leaves preferences
                // untouched.
                if (isResetLimit) {
                    ResourcesUtil.init(context);
                    String title = "\uD83D\uDEA8 " + ResourcesUtil.getString(R.string.video_limit_reset_title);
                    String content = ResourcesUtil.getString(R.string.video_limit_reset_content) + "\uD83C\uDFAC\uD83D\uDC8E";
                    Intent openIntent = new Intent(context, ProfileActivity.class);
                    openIntent.putExtra("profile.viewpager.page", "video");
                    CustomNotification.showNotification(context, "resetLimit", title, content, openIntent);
                    return;
                }

                // The reset time is in epoch seconds, and 0 means none is pending. Nothing happens
                // until that time is reached.
                int endTime = preferences.getInt("video_set_reset_time", 0);
                if (endTime > Utils.getCurrentSeconds()) {
                    return;
                }

                NoticeResponse notice = NoticeBackend.getCachedNotice();
                // Falls back to 40 when there is no cached notice or its limit is not positive.
                int videoLeft = 40;
                if (notice != null && notice.video.limit > 0) {
                    videoLeft = notice.video.limit;
                }

                // With no pending reset, the count is left alone but the notification still posts.
                if (endTime > 0) {
                    // reset video
                    preferences.putInt("viedo_watched_left", videoLeft);
                    Logger.debug("ResetVideoReceiver:removed");
                    preferences.remove("video_set_reset_time");
                }

                ResourcesUtil.init(context);
                String title = "\uD83D\uDEA8 " + ResourcesUtil.getString(R.string.video_limit_reset_title);
                String content = ResourcesUtil.getString(R.string.video_limit_reset_content) + "\uD83C\uDFAC\uD83D\uDC8E";
                Intent openIntent = new Intent(context, ProfileActivity.class);
                openIntent.putExtra("profile.viewpager.page", "video");
                CustomNotification.showNotification(context, "resetLimit", title, content, openIntent);
            }
        }, 2000);
    }
}
