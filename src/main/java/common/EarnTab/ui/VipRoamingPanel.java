/*
 * Shows how much of a profile's VPN click allowance is left, as a title, a progress bar and a sub
 * line hidden for VIP profiles. bindView decrypts the maximum and used click counts; with clicks
 * left it prints the remaining percentage, otherwise it starts CountdownTask, which reposts itself
 * each second on a Handler to show the time until next_vpn_click_reset and stops once that moment
 * passes. The handler and task are static, so one countdown is shared by all panels, and
 * cancelCountdown must run before a new one starts.
 */
package common.EarnTab.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.backend.model.ProfileResponse;
import torvito.util.ResourcesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

import java.util.Locale;

public class VipRoamingPanel
{
    public static class VipViewHolder
    {
        public TextView title;
        public ProgressBar progress;
        public View container;
        private TextView subContent;
        public VipViewHolder(View view)
        {
            container = view.findViewById(R.id.vip_container);
            title = (TextView) view.findViewById(R.id.vip_title);
            progress = (ProgressBar) view.findViewById(R.id.vip_progress);
            subContent = (TextView) view.findViewById(R.id.vip_sub_content);
        }
    }

    private ProfileResponse profile;
    private int percent;
    private static Handler handler;
    private static CountdownTask countdownTask;
    private boolean limitReached = false;

    /**
     * Inner class, so it reads limitReached and the profile of the panel that created it.
     */
    private class CountdownTask implements Runnable
    {
        private VipViewHolder holder;

        private CountdownTask(VipViewHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public void run()
        {
            long remaining = getRemainingResetMillis();
            // At or past the reset time the task stops without reposting, leaving the last text
            // shown.
            if (remaining <= 0) {
                return;
            }
            if (holder.title != null)
            {
                // Example: 3,725,000 ms left gives 01:02:05. Hours wrap at 24, so longer waits show
                // only the remainder.
                int seconds = (int) (remaining / 1000) % 60;
                int minutes = (int) (((remaining / (60 * 1000)) % 60));
                int hours = (int) (((remaining / (60 * 60 * 1000)) % 24));
                String timeText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
                if (limitReached) {
                    holder.title.setText(String.format(ResourcesUtil.getString(R.string.vip_roaming_limit), timeText));
                }
            }
            handler.postDelayed(this, 1000);
        }
    }

    public VipRoamingPanel(ProfileResponse profile) {
        this.profile = profile;
    }


    public void bindView(VipViewHolder holder, int position) {
        if (profile != null) {
            // Removes the earlier task before the static handler and task are replaced; afterwards
            // no reference to it would remain to cancel.
            cancelCountdown();
            int max = Integer.parseInt(Utils.decryptString(profile.profile.max_vpn_click));
            int current = Integer.parseInt(Utils.decryptString(profile.profile.current_vpn_click));
            // remainingClicks is max minus current; percent is the remaining share with
            // integer division, e.g. max 10, current 3 gives 7 and 70 (0 when max is 0).
            int remainingClicks = max - current;
            percent = max > 0 ? remainingClicks * 100 / max : 0;
            // percent is negative when current exceeds max, but it is only displayed in the else
            // branch.
            if (max <= current) {
                limitReached = true;
                // need count down
                handler = new Handler();
                countdownTask = new CountdownTask(holder);
                handler.postDelayed(countdownTask, 0);
            } else {
                limitReached = false;
                holder.title.setText(String.format(ResourcesUtil.getString(R.string.vip_roaming_click), percent));
            }

            if (holder.progress != null) {
                holder.progress.setMax(max);
                holder.progress.setProgress(remainingClicks);
            }

            if (holder.subContent != null) {
                holder.subContent.setVisibility(profile.profile.is_vip ? View.GONE : View.VISIBLE);
            }
            if (holder.container != null && !profile.profile.is_vip) {
                // The position tag is set only for non-VIP profiles, so VIP rows keep whatever tag
                // the view already had.
                holder.container.setTag(position);
            }
        }
    }

    public long getRemainingResetMillis() {
        if (profile == null) {
            return -1;
        }
        // next_vpn_click_reset is in seconds: reset 1000 and now 940 gives 60,000 ms. With no
        // profile it returns -1, which CountdownTask treats as finished.
        return (((long) profile.profile.next_vpn_click_reset) - Utils.getCurrentSeconds()) * 1000;
    }

    public static void cancelCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
    }
}
