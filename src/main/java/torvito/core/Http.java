package torvito.core;

import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.moo.joy.cronus.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import torvito.common.SyncCookieHandler;
import torvito.util.Utils;

/**
 * Every request the app sends. Whatever URL it is given, the request goes to the server the app's
 * setting names: default SharedPreferences "server_url" (fallback R.string.server_url); the URL's
 * scheme, host and port are replaced by the setting's, path and query are kept.
 * GET (the default) sends the params in the query string, post() sends them form-encoded.
 * Cookies are shared with the WebView store (SyncCookieHandler). Redirects are not followed.
 */
public class Http {

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .cookieJar(new SyncCookieHandler())
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * The server setting, e.g. http://127.0.0.1:8080.
     */
    public static String getServerUrl() {
        String fallback = App.getInstance().getString(R.string.server_url);
        String url = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("server_url", fallback);
        return HttpUrl.parse(url) != null ? url : fallback;
    }

    /**
     * The given URL with the server setting's scheme, host and port.
     */
    public static HttpUrl toServerUrl(String url) {
        HttpUrl server = HttpUrl.get(getServerUrl());
        HttpUrl given = url == null ? null : HttpUrl.parse(url);
        if (given == null) {
            given = url == null ? server : server.resolve(url);
            if (given == null) {
                given = server;
            }
        }
        return given.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
    }

    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    public static String getUserAgent() {
        return Utils.getAppLabel() + "/" + Utils.getVersionName()
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The Cookie header the server's cookies make, or "" when there are none.
     */
    public static String getCookieHeader() {
        String cookies = CookieManager.getInstance().getCookie(toServerUrl("/").toString());
        return cookies == null ? "" : cookies;
    }

    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Cancels the queued and running requests sent with this tag.
     */
    public static void cancel(String tag) {
        if (tag == null) {
            return;
        }
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static class RequestBuilder {
        private String url;
        private final Map<String, String> params = new HashMap<>();
        private String tag;
        private boolean post;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder param(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            return param(params);
        }

        public RequestBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Asks for a secure connection; the server setting names the scheme actually used.
         */
        public RequestBuilder https() {
            return this;
        }

        public RequestBuilder post() {
            post = true;
            return this;
        }

        public RequestBuilder get() {
            post = false;
            return this;
        }

        private Request build() {
            HttpUrl target = toServerUrl(url);
            Request.Builder builder = new Request.Builder()
                    .header("User-Agent", getUserAgent())
                    .tag(tag);
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
                builder.url(target).post(form.build());
            } else {
                HttpUrl.Builder query = target.newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) {
                        query.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
                builder.url(query.build()).get();
            }
            return builder.build();
        }

        public Call call() {
            return getClient().newCall(build());
        }

        /**
         * The same request sent as HEAD (the lock screen's tracking request).
         */
        public Call callHead() {
            return getClient().newCall(build().newBuilder().head().build());
        }

        /**
         * Sends the request on this thread: the body as a String on a 2xx answer, Error.NETWORK
         * otherwise.
         */
        public Result execute() {
            Response response = null;
            try {
                response = call().execute();
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    return new Result(null, body != null ? body.string() : null);
                }
                Logger.log("Http " + response.code() + " for " + response.request().url());
            } catch (IOException e) {
                Logger.log("Http failed: " + e);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            return new Result(Error.NETWORK);
        }
    }
}
