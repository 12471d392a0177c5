package torvito.backend;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Response;

import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;

/**
 * The server's URLs, all on the host the server setting names (Http.getServerUrl()). The API
 * endpoints take the params the backends build (act, op, view=json, ...).
 */
public class Link {

    private static final String BASE = base();

    public static final String API = BASE + "/api/";
    public static final String LOGIN_API = BASE + "/login/";
    public static final String HISTORY_API = BASE + "/history/";
    public static final String AFFILIATE_API = BASE + "/affiliate/";
    public static final String EMAIL_API = BASE + "/email/";

    // Pages shown in WebViews
    public static final String CASHBACK_URL = BASE + "/cashback/";
    public static final String PAGE_URL = BASE + "/page/?";
    public static final String SPIN_WHEEL_URL = BASE + "/spin/";
    public static final String CHART_URL = BASE + "/page/?ty=chart";
    public static final String REDEEM_URL = BASE + "/cashout/";
    public static final String LUCKY_DRAW_URL = BASE + "/lucky_draw/?";
    public static final String GIGS_TASK_URL = BASE + "/task/?";

    private static String base() {
        String url = Http.getServerUrl();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String noticeUrl() {
        return BASE + "/notice/";
    }

    /**
     * Where the link leads: the Location of a redirect answer, or the link itself when the server
     * answers it directly.
     */
    public static Result checkRedirect(String url) {
        Response response = null;
        try {
            response = Http.newRequest().url(url).call().execute();
            if (response.isRedirect()) {
                String location = response.header("Location");
                if (location != null) {
                    HttpUrl target = response.request().url().resolve(location);
                    return new Result(null, target != null ? target.toString() : location);
                }
            }
            if (response.isSuccessful()) {
                return new Result(null, url);
            }
        } catch (IOException e) {
            return new Result(Error.NETWORK);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return new Result(Error.NETWORK);
    }
}
