/*
 * Part of the stand-in for the app's own web server: one answer (status, type, body, cookies).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Reply {
    final int status;
    final String type;
    final byte[] body;
    final List<String[]> headers = new ArrayList<>();

    public Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply json(JsonElement json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {"success":true,"message":message} plus the given fields. */
    public static Reply ok(String message, JsonObject fields) {
        JsonObject json = fields != null ? fields : new JsonObject();
        json.addProperty("success", true);
        json.addProperty("message", message);
        return json(json);
    }

    /** {"success":false,"message":message}: a request the server refuses. */
    public static Reply fail(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.addProperty("message", message);
        return json(json);
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply redirect(String location) {
        return new Reply(302, "text/plain", new byte[0]).header("Location", location);
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        for (String[] h : headers) {
            exchange.getResponseHeaders().add(h[0], h[1]);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
