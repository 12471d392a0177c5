/*
 * Stand-in for the app's own web server: the API every backend of the app (and the lock screen)
 * sends its requests to. JDK com.sun.net.httpserver on 127.0.0.1 with gson. It keeps members,
 * sessions, coins, gems, referrals, cashbacks and watched videos in memory (State), seeded from
 * seed.json beside this file, and computes every answer from that state and the request.
 *
 * Routing: the app rewrites every host to this server, so requests are told apart by path, and
 * by the "op" parameter where one path serves several operations. Route sets live in their own
 * classes with a static register(StubServer); each is added with one line in registerRoutes().
 *
 * Run alone: java -cp <these classes>:gson.jar server.StubServer [port]   (default 8080)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Answers one request. */
    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final State state;
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        this(State.fromSeed());
    }

    public StubServer(State state) {
        this.state = state;
        registerRoutes();
    }

    private void registerRoutes() {
        AppRoutes.register(this);
        TrackingRoutes.register(this);
        LockerRoutes.register(this);
        // Other parts add their route sets here, one line each: SomeRoutes.register(this);
    }

    public State state() {
        return state;
    }

    /** Routes requests to path (those whose op has no route of its own). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Routes requests to path whose "op" parameter is op. */
    public void route(String path, String op, Route route) {
        routes.put(path + "?op=" + op, route);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(this, exchange);
            Route route = null;
            if (call.param("op") != null) {
                route = routes.get(call.path + "?op=" + call.param("op"));
            }
            if (route == null) {
                route = routes.get(call.path);
            }
            if (route == null) {
                // a file under a routed folder, e.g. /download/app.apk -> /download/
                route = routes.get(call.path.substring(0, call.path.lastIndexOf('/') + 1));
            }
            reply = route == null ? Reply.status(404, "No such page: " + call.path) : route.handle(call);
        } catch (Exception e) {
            reply = Reply.status(500, "Server error: " + e);
        }
        reply.send(exchange);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer().start(port);
        System.out.println("Stand-in server on " + server.getUrl());
    }
}
