package torvito.backend;

import static torvito.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torvito.ServerRule;
import torvito.backend.model.NoticeResponse;
import torvito.core.BackgroundWorker;
import torvito.core.Result;

@RunWith(RobolectricTestRunner.class)
public class NoticeBackendTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The notice task runs on the worker, fetches from the server setting and comes back cached. */
    @Test
    public void fetchNoticeThroughWorkerReachesServer() throws Exception {
        server.state().notice.addProperty("version", "7.3.1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BackgroundWorker worker = new BackgroundWorker(activity);
        worker.putBackend("notice", new NoticeBackend());
        final Result[] finished = new Result[1];
        final boolean[] onMain = new boolean[1];

        worker.execute("get_notice", null, new BackgroundWorker.Callbacks() {
            @Override
            public Result runTask(String task, Bundle params) {
                return ((NoticeBackend) worker.getBackend("notice")).fetchNotice();
            }

            @Override
            public void onTaskFinished(String task, Result result) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                finished[0] = result;
            }
        });
        await(() -> finished[0] != null);

        assertNotNull(finished[0]);
        assertTrue(finished[0].isSuccess());
        assertTrue(onMain[0]);
        assertEquals("7.3.1", ((NoticeResponse) finished[0].getData()).version);
        assertEquals("7.3.1", NoticeBackend.getCachedNotice().version);
    }
}
