/*
 * Plays a sequence of YouTube videos for gigs and reports watched ones to the backend. Once the
 * player is ready, TASK_INIT fetches a video and hands it to YoutubeSkipController, which loads it
 * and counts down the minimum watch time. When the countdown ends, the controller calls
 * onCountdownFinished. TASK_VERIFY then sends the gig id and timestamp, and a successful response
 * goes back to the controller and triggers a local broadcast. The activity forwards resume and
 * pause to the player and releases the controller on destroy.
 */
package common.Youtube.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.core.BackgroundWorker;
import torvito.core.Result;

import com.moo.joy.cronus.R;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import common.Gigs.backend.GigsBackend;
import common.Youtube.backend.YoutubeGigsResponse;

public class YoutubeActivity extends AppCompatActivity implements BackgroundWorker.Callbacks, YouTubePlayerInitListener, YoutubeSkipController.SkipCallbacks {
    private GigsBackend gigsBackend;
    private BackgroundWorker worker;
    private YouTubePlayerView playerView;
    private View customUi;
    private YouTubePlayer youTubePlayer;
    private YoutubeSkipController skipController;
    private android.support.v7.app.AlertDialog retryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        playerView = findViewById(R.id.player);
        getLifecycle().addObserver(playerView);
        customUi = playerView.inflateCustomPlayerUI(R.layout.custom_youtube_ui);
        // This activity is the init listener, so initialization results arrive in onInitSuccess.
        playerView.initialize(this, true);
        worker = new BackgroundWorker(this);

        // The backend is looked up under a fixed key in the worker, and it is created and stored
        // only when absent, so an existing instance is reused.
        gigsBackend = (GigsBackend) worker.getBackend("gigs_backend.youtube");
        if (gigsBackend == null) {
            gigsBackend = new GigsBackend(this);
            worker.putBackend("gigs_backend.youtube", gigsBackend);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // youTubePlayer is set only in onReady, so resume and pause do nothing before the player
        // is ready.
        if (youTubePlayer != null) {
            youTubePlayer.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until onInitSuccess; release removes the controller's pending callbacks from its
        // handler.
        if (skipController != null) {
            skipController.release();
        }
    }

    @Override
    public void onInitSuccess(final YouTubePlayer player) {
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // passive_video_interval is in seconds and becomes the controller's delay in milliseconds
        // before it loads the next video; for example, 10 becomes 10000 ms.
        skipController = new YoutubeSkipController(this, customUi, player, noticeResponse.passive_video_interval * 1000);
        player.addListener(skipController);
        player.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady() {
                youTubePlayer = player;
                // TASK_INIT starts only after onReady, and skipController is created before this
                // listener is added, so onTaskFinished can use it.
                worker.execute(TASK_INIT, null, YoutubeActivity.this);
            }
        });
    }

    private static final String TASK_INIT = "youtube_task_init";
    private static final String TASK_VERIFY = "youtube_task_verify";

    @Override
    public Result runTask(String tag, Bundle params) {
        switch (tag) {
            case TASK_INIT:
                return gigsBackend.getYtVideo();
            case TASK_VERIFY:
                return gigsBackend.verifyWatchedYtVideo(params);
        }

        return null;
    }

    @Override
    public void onTaskFinished(String tag, Result result) {
        switch (tag) {
            case TASK_INIT:
                // Failed results are dropped without any message to the user.
                if (result.isSuccess()) {
                    YoutubeGigsResponse response = (YoutubeGigsResponse) result.getData();
                    skipController.startSkip(response);
                }
                break;
            case TASK_VERIFY:
                if (result.isSuccess()) {
                    YoutubeGigsResponse response = (YoutubeGigsResponse) result.getData();
                    skipController.onVerified(response);
                    // After a successful verify, receivers registered for this action are told to
                    // refresh.
                    Intent intent = new Intent("gigs_force_refresh_receiver");
                    LocalBroadcastManager.getInstance(YoutubeActivity.this).sendBroadcast(intent);
                }
                break;
        }
    }

    @Override
    public void onCountdownFinished(String gid, int ts) {
        Bundle params = new Bundle();
        params.putString(GigsBackend.YOUTUBE_GIGS_ID, gid);
        params.putInt(GigsBackend.YOUTUBE_TIMESTAMP, ts);

        worker.execute(TASK_VERIFY, params, this);
    }

    @Override
    public void onVideoError() {
        // Returns when the activity is finishing or a retry dialog is already showing, so repeated
        // errors show at most one dialog.
        if (isFinishing() || (retryDialog != null && (retryDialog.isShowing() || isFinishing()))) {
            return;
        }

        // Back and outside touches cannot dismiss the dialog; its only button closes the activity.
        retryDialog = new android.support.v7.app.AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialog))
                .setCancelable(false)
                .setMessage(R.string.no_video_retry)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onStopRequested() {
        if (!isFinishing()) {
            finish();
        }
    }
}
