package moo.locker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import java.util.List;

import moo.locker.activity.PermissionActivity;
import moo.locker.backend.ConfigRepository;
import moo.locker.backend.LockscreenBackend;
import moo.locker.backend.model.Ad;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.base.AppContext;
import moo.locker.base.Logger2;
import moo.locker.base.WebConfig;
import moo.locker.receiver.LockscreenReceiver;
import moo.locker.util.DeviceInfo;
import moo.locker.util.AppPrefs;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The app's handle on the lock screen: its settings (from the app's notice and profile), start and
 * stop, the prompt that turns it on with the permissions it needs, and opening an ad in the
 * rewards app.
 */
public class AdLauncher {
    public static final int REQUEST_OVERLAY_PERMISSION = 4101;
    public static final int REQUEST_PHONE_STATE = 4102;

    private static final String KEY_RUNNING = "locker_running";
    private static final String KEY_ENABLED = "locker_enabled";
    private static final String KEY_ALLOW_APP_PRIORITY = "locker_allow_app_priority";
    private static final String KEY_APP_PRIORITY = "locker_app_priority";
    private static final String KEY_USER_ID = "locker_user_id";
    private static final String KEY_PLACEMENT_ID = "locker_placement_id";

    private static AdLauncher instance;

    private final Context context;
    private final AppPrefs prefs;

    private AdLauncher(Context context) {
        this.context = context;
        prefs = new AppPrefs(context);
    }

    public static synchronized AdLauncher getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            AppContext.init(context);
            instance = new AdLauncher(context.getApplicationContext());
        }
        return instance;
    }

    public void setAllowAppPriority(boolean allow) {
        prefs.putBoolean(KEY_ALLOW_APP_PRIORITY, allow);
    }

    public void setDebugMode(boolean debug) {
        Logger2.setDebug(debug);
    }

    /**
     * The lock screen's requests go through the app's Http to the one server setting, so there is
     * no separate staging host to pick here.
     */
    public void setStagingServer(boolean staging) {
    }

    public void setAppPriority(int priority) {
        prefs.putInt(KEY_APP_PRIORITY, priority);
    }

    public void setUserId(String userId) {
        prefs.putString(KEY_USER_ID, userId);
    }

    public void setNotice(String json) {
        ConfigRepository.setNotice(json);
    }

    public void setUserAgent(String userAgent) {
        WebConfig.userAgent = userAgent;
    }

    /**
     * The lock screen's events go to the app's own Analytics, which has its id already.
     */
    public void setAnalyticsId(String analyticsId) {
    }

    public void setEnabled(boolean enabled) {
        prefs.putBoolean(KEY_ENABLED, enabled);
    }

    public void setFacebookPageId(String pageId) {
        prefs.putString(KEY_PLACEMENT_ID, pageId);
    }

    /**
     * The member the lock screen's unlocks are reported for.
     */
    public static String getUserId(Context context) {
        return new AppPrefs(context).getString(KEY_USER_ID, null);
    }

    /**
     * The Facebook placement of the lock screen's native ads.
     */
    public static String getPlacementId(Context context) {
        return new AppPrefs(context).getString(KEY_PLACEMENT_ID, null);
    }

    /**
     * Whether the lock screen is started and enabled.
     */
    public static boolean isRunning(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        return prefs.getBoolean(KEY_RUNNING, false) && prefs.getBoolean(KEY_ENABLED, false);
    }

    /**
     * Starts showing the lock screen each time the screen goes off, and fetches its first ads.
     */
    public static void start(Context context) {
        new AppPrefs(context).putBoolean(KEY_RUNNING, true);
        LockscreenReceiver.register(context);
        new LockscreenBackend().loadAds();
    }

    public static void stop(Context context) {
        new AppPrefs(context).putBoolean(KEY_RUNNING, false);
        LockscreenReceiver.unregister(context);
    }

    /**
     * Whether the lock screen cannot run here: it may not show over other apps, or (unless
     * ignorePriority, and when the notice allows app priority) an app listed before this one's
     * priority in the notice's lockscreen_priority is installed and shows its lock screen instead.
     */
    public static boolean isRestricted(Context context, boolean ignorePriority) {
        if (!canDrawOverlays(context)) {
            return true;
        }
        AppPrefs prefs = new AppPrefs(context);
        NoticeResponse notice = ConfigRepository.getNotice();
        if (ignorePriority || !prefs.getBoolean(KEY_ALLOW_APP_PRIORITY, false)
                || notice == null || notice.lockscreen_priority == null) {
            return false;
        }
        int priority = Math.min(prefs.getInt(KEY_APP_PRIORITY, 0), notice.lockscreen_priority.length);
        for (int i = 0; i < priority; i++) {
            String app = notice.lockscreen_priority[i];
            if (!app.equals(context.getPackageName()) && DeviceInfo.isAppInstalled(app)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Asks to turn the lock screen on. Yes asks for the phone state (to close the lock screen when
     * a call rings) and the overlay permission where they are missing, then enables and starts it;
     * no disables it. The activity is told through LockscreenStateListener when it is one.
     */
    public static void showLockscreenPrompt(final Activity activity, boolean cancelable) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog))
                .setCancelable(cancelable)
                .setTitle(R.string.lockscreen_prompt_title)
                .setMessage(R.string.lockscreen_prompt_message)
                .setPositiveButton(R.string.lockscreen_prompt_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                        } else {
                            requestOverlayOrEnable(activity);
                        }
                    }
                })
                .setNegativeButton(R.string.lockscreen_prompt_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof LockscreenStateListener) {
                            ((LockscreenStateListener) activity).disableLockScreen();
                        }
                    }
                })
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestOverlayOrEnable(Activity activity) {
        if (!canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        } else {
            enable(activity);
        }
    }

    private static void enable(Activity activity) {
        if (activity instanceof LockscreenStateListener) {
            ((LockscreenStateListener) activity).enableLockScreen();
        }
        getInstance(activity).setEnabled(true);
        start(activity);
        // Xiaomi phones need their own permissions too: the guide shows them
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            activity.startActivity(new Intent(activity, PermissionActivity.class));
        }
    }

    /**
     * The phone state answer (granted or not, the lock screen works without it) goes on to the
     * overlay permission.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        if (requestCode == REQUEST_PHONE_STATE) {
            requestOverlayOrEnable(activity);
        }
    }

    /**
     * Back from the overlay settings: enables the lock screen when the permission was given, else
     * disables it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode != REQUEST_OVERLAY_PERMISSION) {
            return;
        }
        if (canDrawOverlays(activity)) {
            enable(activity);
        } else if (activity instanceof LockscreenStateListener) {
            ((LockscreenStateListener) activity).disableLockScreen();
        }
    }

    /**
     * The lock screen's requests go through the app's Http, whose cookie jar (SyncCookieHandler)
     * keeps these cookies already, so the lock screen keeps no copy of its own.
     */
    public static void saveCookies(HttpUrl url, List<Cookie> cookies) {
    }

    /**
     * Opens the ad in the installed rewards app (its ProfileActivity opens the tracking URL).
     */
    public static void launch(Context context, Ad ad, String trackingLink, String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, "torvito.activity.ProfileActivity");
        intent.putExtra("lockscreen_ad", AppContext.getInstance().serialize(ad));
        intent.putExtra("lockscreen_url", trackingLink);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public interface LockscreenStateListener {
        void enableLockScreen();

        void disableLockScreen();
    }
}
