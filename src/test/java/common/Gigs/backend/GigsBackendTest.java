package common.Gigs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.Youtube.backend.YoutubeGigsResponse;
import torvito.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class GigsBackendTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final GigsBackend backend = new GigsBackend(RuntimeEnvironment.getApplication());

    @Test
    public void tasksListCategories() {
        GigsCatResponse[] categories = (GigsCatResponse[]) backend.getTasks().getData();
        assertEquals(2, categories.length);
        assertEquals("Writing", categories[0].title);
    }

    /** A watched video is credited once; the reply hands out the next video. */
    @Test
    public void watchedVideoCreditedOnce() {
        assertFalse(((YoutubeGigsResponse) backend.getYtVideo().getData()).success);

        server.signIn("100002");
        YoutubeGigsResponse video = (YoutubeGigsResponse) backend.getYtVideo().getData();
        Bundle watched = new Bundle();
        watched.putString(GigsBackend.YOUTUBE_GIGS_ID, video.gid);
        watched.putInt(GigsBackend.YOUTUBE_TIMESTAMP, video.ts);

        YoutubeGigsResponse next = (YoutubeGigsResponse) backend.verifyWatchedYtVideo(watched).getData();
        assertTrue(next.success);
        assertEquals("yt-2", next.gid);
        assertEquals(805, server.state().member(1002).coins);
        assertFalse(((YoutubeGigsResponse) backend.verifyWatchedYtVideo(watched).getData()).success);
        assertEquals(805, server.state().member(1002).coins);
    }
}
