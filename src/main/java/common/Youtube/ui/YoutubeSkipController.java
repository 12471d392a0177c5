/*
 * Drives the paced video loop inside the player's custom UI. startSkip pauses the current video
 * and shows the black waiting panel with the progress bar, auto-skip switch and stop button. After
 * delayMs it runs AutoSkipTask, which loads the next video and sets skipPending. While skipPending
 * is set, onCurrentSecond shows a countdown on a disabled skip button until minWatchTime, then
 * asks the host to verify once. onVerified stores the response for the next video and enables the
 * skip button. The next startSkip then runs on auto-skip, when the video ends or when the button
 * is pressed. isPlaying blocks startSkip during playback, so callers that force a skip clear it
 * first.
 */
package common.Youtube.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;

import common.Youtube.backend.YoutubeGigsResponse;

public class YoutubeSkipController extends AbstractYouTubePlayerListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Preference key for the auto-skip switch; it is written on toggle and read in startSkip and
     * onVerified.
     */
    private static final String KEY_AUTO_SKIP = "yt_is_auto_skip";

    public interface SkipCallbacks {
        void onCountdownFinished(String gid, int ts);

        void onVideoError();

        void onStopRequested();
    }

    class AutoSkipTask implements Runnable {
        private String videoId;

        public AutoSkipTask(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void run() {
            // Set before loading so that onCurrentSecond counts the new video toward minWatchTime.
            skipPending = true;
            player.loadVideo(videoId, 0);
            videoEnded = false;
            // Clears any verified response so the previous video's data cannot start another skip.
            pendingResponse = null;

            progressBar.setVisibility(View.GONE);
            autoSkipContainer.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
        }
    }

    private View panel;
    private Button skipButton;
    private boolean isPlaying;
    private YouTubePlayer player;
    private int minWatchTime;
    private String gigId;
    private int timestamp;
    private View progressBar;
    private View autoSkipContainer;
    private SwitchCompat autoSkipSwitch;
    private SkipCallbacks callbacks;
    private boolean skipPending;
    private Context context;
    private Button stopButton;

    // pending video skip data
    private YoutubeGigsResponse pendingResponse;
    private SharedPreferencesUtil prefs;
    private boolean videoEnded;
    /**
     * Default wait before the next video loads; the constructor overwrites it with the host's
     * value.
     */
    private int delayMs = 10000;

    private Handler handler;

    public YoutubeSkipController(Context context, View parent, YouTubePlayer player, int delayMs) {
        this.context = context;
        // callbacks is set only when the context implements SkipCallbacks.
        if (context instanceof SkipCallbacks) {
            callbacks = (SkipCallbacks) context;
        }
        this.player = player;
        this.delayMs = delayMs;
        bindViews(parent);
        prefs = new SharedPreferencesUtil(context);
    }

    private void bindViews(View parent) {
        panel = parent.findViewById(R.id.panel);
        skipButton = parent.findViewById(R.id.skip_button);
        progressBar = parent.findViewById(R.id.progress_bar);
        autoSkipContainer = parent.findViewById(R.id.yt_auto_skip_container);
        autoSkipSwitch = parent.findViewById(R.id.yt_auto_skip);
        stopButton = parent.findViewById(R.id.stop_button);

        autoSkipSwitch.setOnCheckedChangeListener(this);
        skipButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onStateChange(int state) {
        // States 1, 3 and 5 count as playing, which blocks startSkip and clears the black panel.
        // State 0 ends playback and lets a stored response start the next video.
        if (state == 1 || state == 3 || state == 5) {
            isPlaying = true;
            panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        } else if (state == 0) {
            isPlaying = false;
            // skip
            if (pendingResponse != null) {
                startSkip(pendingResponse);
            }

            // Set after the skip attempt so that onVerified, if it arrives later, skips
            // immediately.
            videoEnded = true;
        }
    }

    @Override
    public void onCurrentSecond(float second) {
        // The first rounded second at or past minWatchTime triggers verification, also when ticks
        // or a seek step over it. For example, 29.6 rounds to 30 and fires when minWatchTime is 30.
        int roundedSecond = Math.round(second);

        if (roundedSecond >= minWatchTime && skipPending) {
            skipPending = false;
            callbacks.onCountdownFinished(gigId, timestamp);
            skipButton.setVisibility(View.GONE);
        } else if (skipPending && roundedSecond < minWatchTime) {
            skipButton.setVisibility(View.VISIBLE);
            // The countdown shows the whole seconds left; for example, minWatchTime 30 at rounded
            // second 12 shows 18.
            showCountdown(String.format(ResourcesUtil.getString(R.string.yt_skip_video_count_down), minWatchTime - roundedSecond));
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onError(int error) {
        super.onError(error);
        // Errors switch to the black panel and go to the host's onVideoError.
        panel.setBackgroundColor(ResourcesUtil.getColor(R.color.black));
        callbacks.onVideoError();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_button:
                // Clearing isPlaying lets startSkip run even during playback; nothing happens
                // until a verified response is stored.
                isPlaying = false;
                if (pendingResponse != null) {
                    startSkip(pendingResponse);
                }
                break;
            case R.id.stop_button:
                callbacks.onStopRequested();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.yt_auto_skip) {
            autoSkipSwitch.setChecked(isChecked);
            // The choice is persisted, so later sessions start with the same setting.
            prefs.commitBoolean(KEY_AUTO_SKIP, isChecked);
        }
    }

    public void startSkip(YoutubeGigsResponse response) {
        // Stops a skip from interrupting playback. onVerified, the skip button and the ended state
        // clear isPlaying before calling.
        if (isPlaying) {
            return;
        }

        player.pause();
        panel.setBackgroundColor(ResourcesUtil.getColor(R.color.black));

        if (response.success) {
            // These values feed the countdown and the verify request for the next video.
            minWatchTime = response.video_info.min_watch_time;
            gigId = response.gid;
            timestamp = response.ts;
            progressBar.setVisibility(View.VISIBLE);
            autoSkipContainer.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            // init autoskip button according to shared pref
            autoSkipSwitch.setChecked(prefs.getBoolean(KEY_AUTO_SKIP, false));
            skipButton.setVisibility(View.GONE);

            // load the next video after the configured delay
            handler = new Handler(Looper.getMainLooper());
            // Each call makes a new main-looper handler, and the next video loads delayMs later,
            // for example 10000 ms.
            handler.postDelayed(new AutoSkipTask(response.video_info.id), delayMs);

            // clear skip response
            pendingResponse = null;
        } else {
            panel.setBackgroundColor(ResourcesUtil.getColor(R.color.black));
            // An unsuccessful response stops the loop and reports through onVideoError.
            callbacks.onVideoError();
        }
    }

    public void release() {
        if (handler != null) {
            // Removes the queued AutoSkipTask so that no video loads after the host is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        autoSkipSwitch.setOnCheckedChangeListener(null);
        stopButton.setOnClickListener(null);
    }

    // save response from verify request. This response is used to start the next video after the current one ends or the skip button is pressed.
    public void onVerified(YoutubeGigsResponse response) {
        pendingResponse = response;
        showSkipButton();
        boolean isAutoSkip = prefs.getBoolean(KEY_AUTO_SKIP, false);
        // skip immediately if requested
        if (isAutoSkip || videoEnded) {
            isPlaying = false;
            startSkip(pendingResponse);
        }
    }

    private void showCountdown(String text) {
        skipButton.setText(text);
        // The countdown uses a smaller, disabled button; showSkipButton re-enables it after
        // verification succeeds.
        skipButton.setTextSize(12);
        int dp8 = Utils.dpToPx(8);
        skipButton.setPadding(dp8, dp8, dp8, dp8);
        skipButton.setEnabled(false);
    }

    private void showSkipButton() {
        skipButton.setText(R.string.yt_skip_video);
        int dp8 = Utils.dpToPx(8);
        skipButton.setPadding(dp8, dp8, dp8, dp8);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }
}
