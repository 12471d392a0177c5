package torvito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import torvito.activity.ProfileActivity;
import torvito.common.CustomNotification;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

/**
 * Posts the daily gem notification. Tapping it opens ProfileActivity on the "offer" page.
 */
public class DailyGemReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before the getString calls below.
        ResourcesUtil.init(context);

        String title = "\uD83C\uDF08 " + ResourcesUtil.getString(R.string.daily_gem_title_notification);
        String message = ResourcesUtil.getString(R.string.daily_gem_content_notification) + " \uD83C\uDFC3\uD83C\uDF81";

        Intent openIntent = new Intent(context, ProfileActivity.class);
        openIntent.putExtra("profile.viewpager.page", "offer");
        CustomNotification.showNotification(context, "DailyGemReceiver", title, message, openIntent);
    }
}
