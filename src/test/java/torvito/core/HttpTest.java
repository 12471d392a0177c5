package torvito.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String uri = exchange.getRequestURI().toString();
                byte[] body = (exchange.getRequestMethod() + " " + uri).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(uri.startsWith("/missing") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A hard-coded host reaches the server setting, keeping path and query, params added. */
    @Test
    public void requestGoesToServerSetting() {
        Result result = Http.newRequest()
                .url("https://app.main-host.example/tasks/?ty=2")
                .params(Collections.singletonMap("op", "get_video"))
                .execute();

        assertTrue(result.isSuccess());
        assertEquals("GET /tasks/?ty=2&op=get_video", result.getData());
    }

    /** An answer that is not 2xx is a network failure with its text. */
    @Test
    public void errorStatusIsNetworkError() {
        Result result = Http.newRequest().url("http://files.example/missing").post().execute();

        assertFalse(result.isSuccess());
        assertEquals(Result.getErrorString(Error.NETWORK), result.getMessage());
    }
}
