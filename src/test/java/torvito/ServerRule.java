package torvito;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.State;
import torvito.backend.LoginBackend;
import torvito.backend.model.LoginResponse;
import torvito.core.Result;
import server.StubServer;

/**
 * Starts the stand-in server (stubs/server) on 127.0.0.1 with a free port for one test, points the
 * app's "server_url" setting at it and stops it afterwards. Use as {@code @Rule public ServerRule
 * server = new ServerRule();} in a Robolectric test; state() seeds or inspects the server's data.
 */
public class ServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer().start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.getUrl()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StubServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    /** Runs the main looper (worker results, stand-in answers) until done holds, at most 5 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out, toast: " + ShadowToast.getTextOfLatestToast(), done.call());
    }

    /** Signs the app in (LoginBackend.login) as the member with this social id, e.g. "100001". */
    public void signIn(String sid) {
        Bundle bundle = new Bundle();
        bundle.putString("id", sid);
        bundle.putString("from", "facebook");
        Result result = new LoginBackend().login(bundle);
        if (!result.isSuccess() || !((LoginResponse) result.getData()).success) {
            throw new IllegalStateException("sign-in refused for " + sid);
        }
    }
}
