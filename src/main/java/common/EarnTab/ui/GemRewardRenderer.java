/*
 * Drives the gem row. bind reads the cached notice to show or hide the watch, code and spin
 * buttons, fills in the gem count and starts up to two one-second countdowns on one static
 * Handler. The spin countdown counts resetSeconds down from the profile's gem_reset_duration. The
 * video countdown compares a reset time stored in shared preferences with the current time. Each
 * countdown has a started flag, so bind and updateProfile post only one task of each kind, and a
 * finished task clears its flag so a later call can start it again.
 */
package common.EarnTab.ui;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.core.Logger;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.moo.joy.cronus.R;

import java.util.Calendar;
import java.util.Locale;

public class GemRewardRenderer {
  /**
   * Static and replaced on every constructor call, so all instances write through the most
   * recently created helper.
   */
  private static SharedPreferencesUtil prefs;
  private GemHolder holder;
  /**
   * Shared by all instances and created once with the class, so removeCallbacks in one instance
   * removes only the task objects that instance holds.
   */
  private static Handler handler = new Handler();
  private SpinCountdownRunnable spinTask;
  private VideoCountdownRunnable videoTask;
  /**
   * Seconds left on the spin countdown. The spin task lowers it by one on each tick.
   */
  private int resetSeconds = 0;
  private boolean spinTimerStarted = false;
  private boolean videoTimerStarted = false;
  private ProfileResponse profile;
  private NoticeResponse notice;

  public GemRewardRenderer(ProfileResponse profile) {
    this.profile = profile;
    prefs = new SharedPreferencesUtil(App.getInstance());
  }

  /**
   * Besides removing both tasks and clearing their flags, this marks the spin and the video as
   * valid in preferences, even if neither timer was running.
   */
  public void stopTimers() {
    if (handler != null) {
      handler.removeCallbacks(spinTask);
      handler.removeCallbacks(videoTask);
      videoTimerStarted = false;
      spinTimerStarted = false;
    }

    if (prefs != null) {
      prefs.putBoolean("is_spin_valid", true);
      prefs.putBoolean("is_video_valid", true);

    }
  }

  public void updateProfile(ProfileResponse response) {
    profile = response;
    // The spin task reads resetSeconds on every tick, so this line resets a running countdown to
    // the new value without reposting it.
    resetSeconds = response.profile.gem_reset_duration;
    // The video timer starts only once a holder has been bound with video enabled in the notice.
    // The started flag prevents duplicate runnables.
    if (holder != null && notice != null && notice.video.enable && !videoTimerStarted) {
      videoTimerStarted = true;
      videoTask = new VideoCountdownRunnable(holder);
      handler.postDelayed(videoTask, 0);
    }

    if (holder != null && holder.gemText != null && profile != null) {
      if (profile != null && profile.profile.last_free_gem != null
          && profile.profile.gem_reset_duration > 0) {
        if (!spinTimerStarted) {
          resetSeconds = profile.profile.gem_reset_duration;
          spinTimerStarted = true;
          spinTask = new SpinCountdownRunnable(holder);
          handler.postDelayed(spinTask, 0);
        }
      } else {
        // A profile with no last claim or no reset duration means the gem can be claimed now.
        holder.spinText.setText(R.string.claim_daily_gem);
      }
      holder.gemText.setText(profile.profile.gems);
    }
  }

  public void bind(GemHolder holder, int position) {
    notice = NoticeBackend.getCachedNotice();
    this.holder = holder;
    // The watch button depends only on the notice. The video timer also needs a profile; without
    // one, updateProfile starts the timer later.
    if (notice != null && notice.video.enable && holder.watchButton != null) {
      holder.watchButton.setTag(position);
      holder.watchButton.setVisibility(View.VISIBLE);
      if (profile != null && !videoTimerStarted) {
        videoTimerStarted = true;
        videoTask = new VideoCountdownRunnable(holder);
        handler.postDelayed(videoTask, 0);
      }
    } else {
      if (holder.watchButton != null) {
        holder.watchButton.setVisibility(View.GONE);
      }
    }

    if (holder.codeButton != null) {
      if (notice != null && notice.code.enable) {
        holder.codeButton.setVisibility(View.VISIBLE);
        holder.codeButton.setTag(position);
      } else {
        holder.codeButton.setVisibility(View.GONE);
      }
    }

    // Without the daily-gem flag, the spin button is hidden and bind starts no spin timer.
    if (holder.spinButton != null && notice != null && notice.allow_daily_gem) {
      holder.spinButton.setVisibility(View.VISIBLE);
      holder.spinButton.setTag(position);
      if (profile != null && profile.profile.last_free_gem != null
          && profile.profile.gem_reset_duration > 0) {
        if (!spinTimerStarted) {
          resetSeconds = profile.profile.gem_reset_duration;
          spinTimerStarted = true;
          spinTask = new SpinCountdownRunnable(holder);
          handler.postDelayed(spinTask, 0);
        }
      } else {
        holder.spinText.setText(R.string.claim_daily_gem);
      }

      if (holder.gemText != null && profile != null) {
        holder.gemText.setText(profile.profile.gems);
      }
    } else {
      if (holder.spinButton != null) {
        holder.spinButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns -1 without a profile. The long multiplier keeps large second counts from overflowing
   * int; for example, 7200 seconds gives 7,200,000 ms.
   */
  public long getRemainingSpinMillis() {
    if (profile == null) {
      return -1;
    }

    return resetSeconds * 1000L;
  }

  private class SpinCountdownRunnable implements Runnable {
    private GemHolder holder;

    private SpinCountdownRunnable(GemHolder holder) {
      this.holder = holder;
    }

    @Override
    public void run() {
      long remaining = getRemainingSpinMillis();

      // Reaching zero shows the claim text, marks the spin as valid and clears the started flag
      // without reposting.
      if (remaining <= 0) {
        holder.spinText.setText(R.string.claim_daily_gem);
        prefs.putBoolean("is_spin_valid", true);
        spinTimerStarted = false;
      } else {
        if (holder.spinText != null) {
          int seconds = (int) (remaining / 1000) % 60;
          int minutes = (int) ((remaining / (1000 * 60)) % 60);
          // With 7,200,000 ms left this gives seconds 0, minutes 0 and hours 2, shown as
          // "02:00:00". Hours wrap at 24.
          int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
          String timeText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
          holder.spinText.setText(String.format(ResourcesUtil.getString(R.string.claim_daily_gem_time), timeText));
        }
        resetSeconds--;
        handler.postDelayed(this, 1000);
      }
    }
  }

  private class VideoCountdownRunnable implements Runnable {
    private GemHolder holder;

    private VideoCountdownRunnable(GemHolder holder) {
      this.holder = holder;
    }

    @Override
    public void run() {
      // A missing entry reads as 0, which makes remaining negative, so the banner is shown without
      // a timer.
      int resetTime = prefs.getInt("video_set_reset_time", 0);
      long now = Utils.getCurrentSeconds();
      // int minus long gives a long; a reset time 100 seconds ahead gives 100,000 ms and
      // "00:01:40".
      long remaining = (resetTime - now) * 1000;

      if (remaining <= 0) {
        holder.watchText.setText(String.format(ResourcesUtil.getString(R.string.video_watched_banner),
            notice.video.per_gem, profile.profile.videos_gem,
            profile.profile.videos_watched,
            notice.video.per_gem));
        prefs.putBoolean("is_video_valid", true);
        videoTimerStarted = false;
        // The counter is reset only when a stored time exists and the current time is past it. The
        // watched-left count then returns to the notice limit, or to 40 when the notice sets none,
        // and the stored time is removed so the reset does not repeat.
        if (resetTime > 0) {
          Calendar calendar = Utils.secondsToCalendar(resetTime);
          Calendar calendarNow = Calendar.getInstance();
          if (calendarNow.after(calendar)) {
            NoticeResponse notice = NoticeBackend.getCachedNotice();
            int max = 40;
            if (notice != null && notice.video.limit > 0) {
              max = notice.video.limit;
            }

            prefs.putInt("viedo_watched_left", max);
            prefs.remove("video_set_reset_time");
            Logger.debug("ResetVideo:" + "VIDEO_SET_RESET_TIME:");
          }
        }
      } else {
        if (holder.watchText != null) {
          int seconds = (int) (remaining / 1000) % 60;
          int minutes = (int) ((remaining / (1000 * 60)) % 60);
          int hours = (int) ((remaining / (1000 * 60 * 60)) % 24);
          String timeText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
          holder.watchText.setText(String.format(ResourcesUtil.getString(R.string.video_watched_banner_timer),
              notice.video.per_gem, profile.profile.videos_gem,
              profile.profile.videos_watched,
              notice.video.per_gem, timeText));
        }
        // Only the timer branch reposts, so the task stops once the stored reset time passes.
        handler.postDelayed(this, 1000);
      }
    }
  }

  public static class GemHolder {
    public LinearLayout container;
    /**
     * Private, unlike the other views, but the renderer can still reach it because GemHolder is a
     * nested class.
     */
    private TextView gemText;
    public RippleView spinButton;
    public TextView spinText;
    public RippleView watchButton;
    public TextView watchText;
    public RippleView codeButton;

    public GemHolder(View view) {
      container = (LinearLayout) view.findViewById(R.id.container);
      watchButton = (RippleView) view.findViewById(R.id.watch);
      watchText = (TextView) view.findViewById(R.id.watch_text);
      spinButton = (RippleView) view.findViewById(R.id.spin);
      spinText = (TextView) view.findViewById(R.id.spin_text);
      gemText = (TextView) view.findViewById(R.id.gem);
      codeButton = (RippleView) view.findViewById(R.id.moocode);
    }
  }
}
