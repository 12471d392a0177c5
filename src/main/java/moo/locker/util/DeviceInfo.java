package moo.locker.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import java.util.UUID;

import moo.locker.base.AppContext;
import torvito.core.Config;

/**
 * What the lock screen asks of the device: installed apps, launching, ids, window type,
 * permissions.
 */
public class DeviceInfo {
    private static final String KEY_ICID = "locker_icid";

    /**
     * Opens a URL (anything with a scheme) or launches an installed app by package name.
     */
    public static void launch(String packageOrUrl) {
        Context context = AppContext.getContext();
        Intent intent;
        if (packageOrUrl.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageOrUrl));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageOrUrl);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(packageOrUrl)));
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * This app's store page.
     */
    public static String getStoreUrl(Context context) {
        return getStoreUrl(context.getPackageName());
    }

    private static String getStoreUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * The window type that shows over other apps.
     */
    public static int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    public static boolean isAppInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Now, in seconds.
     */
    public static int getTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * The device's id for ad tracking.
     */
    public static String getAdId() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This install's 32-character click id, made once.
     */
    public static String getIcid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        String icid = prefs.getString(KEY_ICID, null);
        if (icid == null) {
            icid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ICID, icid).apply();
        }
        return icid;
    }

    /**
     * Which of the apps this build is.
     */
    public static String getAppType() {
        if (Config.IS_MOOBUCKS) {
            return "moobucks";
        } else if (Config.IS_MOOLUCK) {
            return "mooluck";
        }
        return "moojoy";
    }

    public static boolean checkLocationPermission() {
        Context context = AppContext.getContext();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
