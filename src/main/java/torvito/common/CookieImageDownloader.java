package torvito.common;

import android.content.Context;
import android.net.Uri;

import torvito.core.Http;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Every connection the superclass opens goes to the server setting (Http.toServerUrl) and gets
 * the same Cookie header that Http sends.
 */
public class CookieImageDownloader extends UrlConnectionDownloader {
    public CookieImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri uri) throws IOException {
        HttpURLConnection conn = super.openConnection(Uri.parse(Http.toServerUrl(uri.toString()).toString()));
        conn.setRequestProperty("Cookie", Http.getCookieHeader());
        return conn;
    }
}
