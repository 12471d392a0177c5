package torvito.common;

import android.webkit.CookieManager;

import torvito.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moo.locker.AdLauncher;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SyncCookieHandler implements CookieJar {
    private CookieManager cookieManager = CookieManager.getInstance();

    @Override
    public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
        String urlString = url.toString();

        // Response cookies also go to AdLauncher before being mirrored into the WebView store.
        AdLauncher.saveCookies(url, cookies);

        for (okhttp3.Cookie cookie : cookies) {
            // Each cookie is stored in the WebView under the full URL, so WebView and HTTP
            // requests share cookies.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = cookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            // Send the WebView cookies back and add a language cookie for the whole domain
            String[] cookieHeaders = cookiesString.split(";");
            List<okhttp3.Cookie> cookies = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders) {
                cookies.add(okhttp3.Cookie.parse(url, header));
            }

            // The language cookie is added only when the WebView already holds cookies for this
            // URL. Otherwise the request gets none.
            cookies.add(createDomainCookie(urlString));

            return cookies;
        } else {
            return Collections.emptyList();
        }
    }

    private static okhttp3.Cookie createDomainCookie(String urlString) {
        String domain = null;
        try {
            URI uri = new URI(urlString);
            domain = uri.getHost();
            if (domain != null && domain.startsWith("www.")) domain = domain.substring(4);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } finally {
            // Used when the URL cannot be parsed or has no host.
            if (domain == null) domain = "host.example";
        }


        return new Cookie.Builder()
                .domain(domain)
                .path("/")
                .name("lang")
                .value(Utils.getLanguageCode())
                .httpOnly()
                .secure()
                .build();
    }
}
