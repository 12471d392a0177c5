package common.Youtube.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.ServerRule.await;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.moo.joy.cronus.R;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import torvito.ServerRule;
import torvito.backend.NoticeBackend;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private YoutubeActivity activity;
    private YouTubePlayer player;

    /** Member 1002 opens the screen; the server's video starts after the notice's interval. */
    private void startVideo() throws Exception {
        server.signIn("100002");
        new NoticeBackend().fetchNotice();
        activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        player = ((YouTubePlayerView) activity.findViewById(R.id.player)).getPlayer();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.stop_button).getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertEquals("cook10", player.getVideoId());
    }

    @Test
    public void countsDownThenVerifiesTheWatchAndCreditsTheCoins() throws Exception {
        startVideo();
        final Button skip = (Button) activity.findViewById(R.id.skip_button);

        player.reportSecond(12);
        assertEquals("Next video in 18 s", skip.getText().toString());
        // A tick past the minimum watch time (ticks stepping over it, or a seek) verifies the watch.
        player.reportSecond(45);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return skip.getText().toString().equals("Next video");
            }
        });

        assertEquals(805, server.state().member(1002).coins);
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertEquals("stretch", player.getVideoId());
    }

    /** With auto skip on, a watch the server refuses shows the error dialog, whose OK closes the screen. */
    @Test
    public void refusedWatchShowsTheErrorDialog() throws Exception {
        startVideo();
        activity.findViewById(R.id.yt_auto_skip).performClick();
        server.state().member(1002).watched.add("yt-1");

        player.reportSecond(30);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No video could be played. Please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(800, server.state().member(1002).coins);
    }
}
