package torvito.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.moo.joy.cronus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;

/**
 * Device, app and text helpers.
 *
 * The app's exchange with its server encodes values one way, read back the same way by the
 * stand-in server (stubs/server):
 * - encryptString(s) / decryptString(s): the UTF-8 bytes of s, Base64 in the URL-safe alphabet
 *   ('-' and '_'), no line breaks, with '=' padding.
 * - encryptParams(json): encryptString of the JSON text.
 * - getEncryptedTimestamp(): encryptString of the current time in epoch seconds.
 * - getAppHash(): encryptString of "packageName,epochSeconds".
 */
public class Utils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static Context context() {
        return App.getInstance();
    }

    // <editor-fold desc="Exchange encoding">
    public static String encryptString(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decryptString(String value) {
        if (value == null) {
            return null;
        }
        return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP), UTF_8);
    }

    public static String encryptParams(String json) {
        return encryptString(json);
    }

    public static String getEncryptedTimestamp() {
        return encryptString(String.valueOf(getCurrentSeconds()));
    }

    public static String getAppHash() {
        return encryptString(getPackageName() + "," + getCurrentSeconds());
    }

    /**
     * The billing key stays as the code holds it: nothing is decoded here.
     */
    public static String decodeKey(String key) {
        return key;
    }
    // </editor-fold>

    // <editor-fold desc="Time">
    public static int getCurrentSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static Calendar secondsToCalendar(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar;
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }
    // </editor-fold>

    // <editor-fold desc="App and device">
    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAppLabel() {
        return getAppLabel(context());
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getVersionName() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id sent as "imei": the Android id (the phone's IMEI needs a permission the app
     * does not ask for).
     */
    public static String getDeviceId() {
        return getAndroidId();
    }

    /**
     * The member id once signed in, else the Android id.
     */
    public static String getUserIdentifier() {
        String uid = ProfileBackend.getUid();
        return uid != null ? uid : getAndroidId();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Two-letter country code of the SIM, else of the locale, in upper case; null when neither
     * names one.
     */
    public static String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm != null ? tm.getSimCountryIso() : null;
        if (code == null || code.length() != 2) {
            code = Locale.getDefault().getCountry();
        }
        return code == null || code.isEmpty() ? null : code.toUpperCase(Locale.US);
    }

    public static String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : "";
    }

    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context().getResources().getDisplayMetrics());
    }
    // </editor-fold>

    // <editor-fold desc="Network">
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * "none", "vpn", "wifi" or "mobile" (any other connection).
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_VPN:
                return "vpn";
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            default:
                return "mobile";
        }
    }
    // </editor-fold>

    // <editor-fold desc="Query strings">
    /**
     * "a=1&b=2" to a map, names and values URL-decoded.
     */
    public static Map<String, String> parseQueryString(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decode(name), decode(value));
        }
        return map;
    }

    /**
     * The query parameters of a whole URL (the part after '?', without the '#' fragment).
     */
    public static Map<String, String> parseUrlParams(String url) {
        if (url == null) {
            return new LinkedHashMap<>();
        }
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        int q = url.indexOf('?');
        return parseQueryString(q >= 0 ? url.substring(q + 1) : "");
    }

    public static String buildQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
    // </editor-fold>

    // <editor-fold desc="Opening things">
    public static void openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            torvito.core.Logger.log("No app opens " + url);
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openFacebookPage(Context context, String pageId) {
        openUrl(context, "https://www.facebook.com/" + pageId);
    }

    public static void openChat(Activity activity, String pageId) {
        openUrl(activity, "https://m.me/" + pageId);
    }

    public static void sendSupportEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppLabel(activity) + " " + getVersionName());
        intent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo() + "\n" + getUserIdentifier() + "\n\n");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showSnackbar(activity.getString(R.string.support_email), activity);
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_with));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Shares the member's invitation code and link.
     */
    public static void shareProfile(Context context, ProfileResponse response) {
        if (response == null || response.profile == null) {
            return;
        }
        String link = response.profile.invite_url != null ? response.profile.invite_url : response.profile.share_url;
        shareText(context, context.getString(R.string.share_profile_text,
                getAppLabel(context), response.profile.invite_code, link));
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
    // </editor-fold>

    // <editor-fold desc="Snackbars">
    public static void showSnackbar(String message, Activity activity) {
        showSnackbar(message, activity, Snackbar.LENGTH_LONG);
    }

    public static void showSnackbar(String message, Activity activity, int duration) {
        if (activity == null) {
            return;
        }
        showSnackbarOnView(message, activity.findViewById(android.R.id.content), duration);
    }

    public static void showSnackbarOnView(String message, View view) {
        showSnackbarOnView(message, view, Snackbar.LENGTH_LONG);
    }

    private static void showSnackbarOnView(String message, View view, int duration) {
        if (view != null) {
            Snackbar.make(view, message, duration).show();
        }
    }
    // </editor-fold>
}
