/*
 * Shows a quest row only while the quest is running. bind hides the container when there is no
 * profile or the end time has passed; otherwise it sets the progress bar from achievePercentage
 * and starts a countdown. Each tick recomputes the time left from quest_end_time and the current
 * seconds, writes it into the quest content text and reposts itself until time runs out, when the
 * container is hidden. The running flag, set by a tick that wrote text, keeps updateProfile from
 * starting a second loop.
 */
package common.EarnTab.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.backend.model.ProfileResponse;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

import java.util.Locale;

/**
 * Quest row with a progress bar and a countdown to quest_end_time, hidden once time runs out.
 * handler and countdownTask are static and shared by every instance, so stopCountdown removes only
 * the latest posted task; bind and updateProfile remove it before posting a new one.
 */
public class QuestRenderer {
  private ProfileResponse profile;
  private QuestHolder holder;
  private static Handler handler;
  private static QuestCountdownRunnable countdownTask;
  /**
   * True once a tick has written the countdown text, and false again when time runs out.
   */
  private boolean running = false;

  public QuestRenderer(ProfileResponse response) {
    profile = response;
  }

  public void bind(QuestHolder holder, int position) {
    if (profile == null || getRemainingMillis() <= 0) {
      holder.container.setVisibility(View.GONE);
    } else {
      holder.container.setVisibility(View.VISIBLE);
      this.holder = holder;
      stopCountdown();
      handler = new Handler();
      countdownTask = new QuestCountdownRunnable(holder);
      handler.postDelayed(countdownTask, 0);

      if (holder.progress != null) {
        holder.progress.setMax(100);
        holder.progress.setProgress(profile.profile.quest.achievePercentage);
      }
    }
  }

  /**
   * end and now are in seconds, so a difference of 90061 gives 90,061,000 ms. Returns -1 without a
   * profile, which callers treat as expired.
   */
  private long getRemainingMillis() {
    if (profile == null) {
      return -1;
    }

    long end = profile.profile.quest.quest_end_time;
    long now = Utils.getCurrentSeconds();
    return (end - now) * 1000;
  }

  public void stopCountdown() {
    if (handler != null) {
      handler.removeCallbacks(countdownTask);
    }
  }

  public static class QuestHolder {
    public View container;
    public ProgressBar progress;
    private TextView subContent;

    public QuestHolder(View view) {
      container = view.findViewById(R.id.quest_container);
      progress = (ProgressBar) view.findViewById(R.id.quest_progress);
      subContent = (TextView) view.findViewById(R.id.quest_sub_content);
    }
  }

  public void updateProfile(ProfileResponse profile) {
    this.profile = profile;
    // When a loop is already running, its next tick reads the new profile through
    // getRemainingMillis, so no restart is needed.
    if (!running && holder != null) {
      stopCountdown();
      handler = new Handler();
      countdownTask = new QuestCountdownRunnable(holder);
      handler.postDelayed(countdownTask, 0);
    }
  }

  private class QuestCountdownRunnable implements Runnable {
    private QuestHolder holder;

    private QuestCountdownRunnable(QuestHolder holder) {
      this.holder = holder;
    }

    @Override
    public void run() {
      long remaining = getRemainingMillis();

      if (remaining <= 0) {
        running = false;
        if (holder != null && holder.container != null) {
          holder.container.setVisibility(View.GONE);
        }
      } else {
        if (holder.subContent != null) {
          int seconds = (int) (remaining / 1000) % 60;
          int minutes = (int) ((remaining / (1000 * 60)) % 60);
          int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
          // For 90,061,000 ms this gives days 1, hours 1, minutes 1 and seconds 1, shown as
          // "1:01:01:01". Under a day, 3599 seconds shows "00:59:59".
          int days = (int) (remaining / (1000 * 60 * 60 * 24));
          String timeText;
          if (days > 0) {
            timeText = String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, minutes, seconds);
          } else {
            timeText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
          }

          holder.container.setVisibility(View.VISIBLE);
          // quest.content is used as a format string that receives the time text.
          holder.subContent.setText(String.format(profile.profile.quest.content, timeText));
          // running is set only in this branch, which needs subContent to be present.
          running = true;
        }

        handler.postDelayed(this, 1000);
      }
    }
  }
}
