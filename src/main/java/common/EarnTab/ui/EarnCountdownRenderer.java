/*
 * Sets the title of an earn-list row. For type 1 rows whose profile has a double bonus, it also
 * runs a countdown that rewrites the title once a second. bind removes any pending task before
 * posting a new one on a fresh Handler, so a renderer drives at most one countdown, and
 * stopCountdown removes that task. When the count reaches zero, the title falls back to the
 * install text and a "profile_receiver" local broadcast is sent.
 */
package common.EarnTab.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

import java.util.Locale;

public class EarnCountdownRenderer {
  private int type;
  private Handler handler;
  private CountdownRunnable countdownTask;

  public EarnCountdownRenderer(int type) {
    this.type = type;
  }

  public void bind(CountdownHolder holder, int position) {
    if (holder.moreText != null) {
      holder.moreText.setVisibility(View.INVISIBLE);
    }

    // Other types only hide the more-text view and leave the title as it is.
    if (type == 1) {
      stopCountdown();
      if (holder.title != null) {
        if (ProfileBackend.hasDoubleBonus()) {
          ProfileResponse profile = ProfileBackend.loadProfile();
          handler = new Handler();
          countdownTask = new CountdownRunnable(holder,
              profile.profile.double_bonus_dialog.countdown,
              ResourcesUtil.getString(R.string.earn_title_install));
          // A zero delay runs the first tick on the next pass of the Handler's looper, not inside
          // bind.
          handler.postDelayed(countdownTask, 0);
        } else {
          holder.title.setText(ResourcesUtil.getString(R.string.earn_title_install));
        }
      }
    }
  }

  public void stopCountdown() {
    if (handler != null) {
      handler.removeCallbacks(countdownTask);
    }
  }

  public static class CountdownHolder {
    public TextView title;
    public AppCompatTextView moreText;
    public LinearLayout container;

    public CountdownHolder(View view) {
      View tap = view.findViewById(R.id.tap);
      if (tap != null && tap instanceof LinearLayout) {
        container = (LinearLayout) tap;
      }
      title = (TextView) view.findViewById(R.id.name);
      moreText = (AppCompatTextView) view.findViewById(R.id.more);
    }
  }

  /**
   * Keeps its own secondsLeft, so the count starts from the profile value captured at bind time;
   * later profile loads do not change it.
   */
  private class CountdownRunnable implements Runnable {
    private CountdownHolder holder;
    private int secondsLeft;
    private final String finishedText;

    private CountdownRunnable(CountdownHolder holder, int secondsLeft, String finishedText) {
      this.holder = holder;
      this.secondsLeft = secondsLeft;
      this.finishedText = finishedText;
    }

    @Override
    public void run() {
      if (secondsLeft <= 0) {
        holder.title.setText(finishedText);
        if (App.getInstance() != null) {
          LocalBroadcastManager.getInstance(App.getInstance())
              .sendBroadcast(new Intent("profile_receiver"));
        }
      } else {
        if (holder.title != null) {
          // Days are not shown.
          int seconds = secondsLeft % 60;
          int minutes = (secondsLeft / 60) % 60;
          int hours = (secondsLeft / 3600) % 24;
          // For 3725 seconds this gives seconds 5, minutes 2 and hours 1, shown as "01:02:05". For
          // 90000 seconds the hours wrap to 1, so it shows "01:00:00".
          String timeText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
          holder.title.setText(finishedText + " "
              + String.format(ResourcesUtil.getString(R.string.double_coin_countdown), timeText));
        }
        // Decremented after display, so a countdown of 2 shows 00:00:02, then 00:00:01, then the
        // finished text on the third tick.
        secondsLeft--;

        // Only this branch reposts, so the loop ends on the tick that shows the finished text.
        handler.postDelayed(this, 1000);
      }
    }
  }
}
