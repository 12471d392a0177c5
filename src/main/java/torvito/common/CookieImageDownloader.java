package torvito.common;

import android.content.Context;
import android.net.Uri;

import torvito.core.Http;

import com.g.a.ad;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Every connection the superclass opens gets the same Cookie header that Http sends.
 */
public class CookieImageDownloader extends ad {
    public CookieImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection a(Uri uri) throws IOException {
        HttpURLConnection conn = super.a(uri);
        conn.setRequestProperty("Cookie", Http.getCookieHeader());
        return conn;
    }
}
