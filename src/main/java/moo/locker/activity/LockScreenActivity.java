/*
 * Runs a full-screen lock screen built as a three-page ViewPager that opens on page 1, keeps a
 * search view on page 0 and unlocks on page 2. Reaching page 2 by a swipe, or a PIN unlock, may
 * first call openAd, which either shows a dialog that keeps the screen up or lets the unlock go
 * ahead. close then either finishes the activity or, under a lock type other than 0, moves to page
 * 2 for the PIN view. Actions chosen on the way (open a URL, launch an app, open the store, run a
 * callback) are stored in fields and only carried out in onDestroy.
 */
package moo.locker.activity;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.IOError;
import java.util.LinkedHashMap;

import moo.locker.AdLauncher;
import moo.locker.R;
import moo.locker.adapter.LockscreenPagerAdapter;
import moo.locker.base.Analytics2;
import moo.locker.base.AppContext;
import moo.locker.base.BackendStore;
import moo.locker.base.Logger2;
import moo.locker.base.WebConfig;
import moo.locker.backend.ConfigRepository;
import moo.locker.backend.LockRules;
import moo.locker.backend.LockscreenBackend;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.common.NoticeChecker;
import moo.locker.common.NoticeChecker.ActionCallback;
import moo.locker.common.NoticeChecker.DialogCallback;
import moo.locker.util.AppPrefs;
import moo.locker.util.DeviceInfo;
import moo.locker.util.ResourceUtils;
import moo.locker.util.ScreenHelper;
import moo.locker.view.LockScreenSearchView;
import moo.locker.view.LockscreenView;
import moo.locker.view.PinLockView;
import moo.locker.view.PinLockView.OnPinUnlockListener;

public class LockScreenActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, OnPinUnlockListener {

    /**
     * Set at the end of onCreate and cleared in onDestroy; static, so other code can check whether
     * a lock screen is up without holding a reference.
     */
    public static boolean isActive = false;
    /**
     * Set only when a drag settles and cleared when close moves to page 2 itself, so only a user
     * swipe, not a programmatic page change, lets openAd run.
     */
    private boolean pageScrolled;
    private ActionCallback actionCallback;
    /**
     * These three flags and pendingUrl are read in onDestroy, where an else-if chain runs at most
     * one pending action.
     */
    private boolean openInstalledOnClose;
    private boolean openUrlOnClose;
    private String pendingUrl;
    private boolean openStoreOnClose;
    private DialogCallback dialogCallback;
    private ViewPager viewPager;
    /**
     * Last page passed to onPageSelected; onUnlock only tries an ad when this is 2.
     */
    private int currentPage;
    private int scrollState;
    private BroadcastReceiver phoneReceiver;
    private LockscreenBackend backend;
    private SharedPreferences sharedPrefs;
    private ScreenHelper screenHelper;
    /**
     * Page tagged "lockscreen1", looked up in openAd; stays null until openAd has run, and the
     * dialog handlers reset it.
     */
    private Resettable adPage;
    private NoticeResponse notice;
    private LockRules lockRules;
    /**
     * Sized in kilobytes, matching the sizeOf override below.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private ImageView wallpaperView;
    private LockscreenPagerAdapter pagerAdapter;
    private AppPrefs appPrefs;
    private WallpaperManager wallpaperManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Analytics2.init(this);
        Analytics2.logScreen("LockscreenView");
        AppContext.init(this);
        // Reads the WebView user agent once and stores it in WebConfig for later use.
        WebConfig.userAgent = new WebView(this).getSettings().getUserAgentString();
        
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Get memory class of this device, exceeding this amount will throw an OutOfMemory exception.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Example: a 1080x1920 ARGB_8888 wallpaper counts 1080*1920*4/1024 = 8100 KB; with a 256
        // MB heap the cache holds 262144/8 = 32768 KB, so the wallpaper fits.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        appPrefs = new AppPrefs(
                getApplicationContext());

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // From Lollipop on, lets the window lay out past the screen decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // The layout is inflated with a transparent theme and no parent, then handed to
        // ScreenHelper to show; it is not passed to setContentView here.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.Theme_Transparent));
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_lockscreen, null);
        screenHelper = ScreenHelper.getInstance(this);

        screenHelper.setView(root);

        if (screenHelper != null) {
            screenHelper.show();
        }

        viewPager = (ViewPager) root.findViewById(R.id.lockscreen_viewpager);
        viewPager.setBackgroundColor(ResourceUtils.getColor(R.color.black_transparent_2));

        pagerAdapter = new LockscreenPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Starting on the middle page leaves one page on each side to swipe to.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(this);

        wallpaperView = (ImageView) root.findViewById(R.id.activity_lockscreen_wallpaper);
        BitmapDrawable wallpaperDrawable = null;
        // A missing wallpaper or a failed read is swallowed as NullPointerException or IOError,
        // which leaves wallpaperDrawable null or the view empty.
        if (!isFinishing()) {
            try {
                wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                wallpaperDrawable = (BitmapDrawable) wallpaperManager.getDrawable();

                try {
                    cacheBitmap("wallpaper", wallpaperDrawable.getBitmap());
                } catch (NullPointerException ignored) {
                } catch (IOError ignored) {
                }

            } catch (NullPointerException ignored) {
            } catch (IOError ignored) {
            }
        }

        // The view gets the bitmap read back from the cache rather than from the drawable.
        if (wallpaperDrawable != null) {
            try {
                Bitmap bitmap = getCachedBitmap("wallpaper");
                wallpaperView.setImageBitmap(bitmap);
            } catch (IOError ignored) {
            }
        }

        isActive = true;

        // A local "phone.ringing" broadcast finishes the lock screen at once with no exit
        // animation; the receiver is unregistered in onDestroy.
        phoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishLockscreen();
                overridePendingTransition(0, 0);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneReceiver, new IntentFilter("phone.ringing"));

        notice = ConfigRepository.getNotice();

        // Reuses a LockscreenBackend kept in BackendStore under this key and only creates and
        // stores one when none is there.
        BackendStore store = new BackendStore(this);
        backend = (LockscreenBackend) store.get("lockscreen_backend_init");

        if (backend == null) {
            backend = new LockscreenBackend();
            store.put("lockscreen_backend_init", backend);
        }

        lockRules = new LockRules(getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger2.debug("hasFocus:" + hasFocus);

        // On losing focus, broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so system dialogs opened over
        // the lock screen are dismissed.
        if (!hasFocus) {
            Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialogsIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Logger2.debug("onBackPressed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.debug("onKeyDown");
        // Returning true consumes these keys, so volume, power, camera, home and a long-pressed
        // menu do nothing here; all other keys, back included, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_POWER)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                || (keyCode == KeyEvent.KEYCODE_CAMERA)
                || (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())
                || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        Logger2.debug("closeLockscreen:onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneReceiver);
        wallpaperManager = null;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        isActive = false;

        if (wallpaperView.getDrawable() != null) {
            wallpaperView.getDrawable().setCallback(null);
        }

        if (bitmapCache != null) {
            bitmapCache = null;
        }

        // Only the first matching pending action runs: a dialog callback wins over an action
        // callback, which wins over the URL, installed-app and store actions. All run after
        // finish, once the lock screen is gone.
        if (dialogCallback != null) {
            dialogCallback.onLockscreenClosed();
        } else if (actionCallback != null) {
            actionCallback.onLockscreenClosed();
        } else if (openUrlOnClose && pendingUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
            startActivity(intent);
            openUrlOnClose = false;
            pendingUrl = null;
        } else if (openInstalledOnClose && pendingUrl != null) {
            DeviceInfo.launch(pendingUrl);
            pendingUrl = null;
        } else if (openStoreOnClose) {
            DeviceInfo.launch(DeviceInfo.getStoreUrl(getApplicationContext()));
        }

        NoticeChecker.onLockscreenDestroyed();

        super.onDestroy();
    }

    /**
     * Same as close(false, true): finishes under lock type 0, otherwise moves to the unlock page.
     */
    public void requestClose() {
        close(false, true);
    }

    public void dismiss(boolean skip) {
        close(skip, true);
    }

    /**
     * Stores the callback before asking to close so onDestroy can call it once the activity ends.
     */
    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
        requestClose();
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
        requestClose();
    }

    /**
     * Example: with lock type 1, requestClose moves to page 2, onPageSelected sets up the PIN view
     * and calls close(false, false), which does nothing, so the screen stays up until onUnlock
     * calls close(true, false). With lock type 0 the first call finishes. lockRules is recreated
     * if it is null.
     */
    public void close(boolean skip, boolean reverseSkip) {
        if (lockRules == null) {
            lockRules = new LockRules(getApplicationContext());
        }

        // The backend is told about the unlock before finishing, and only on this path.
        if (skip || lockRules.getLockType() == 0) {
            Logger2.debug("closeLockscreen:");
            if (backend != null) {
                backend.onUnlock(getApplicationContext());
            }
            finishLockscreen();
            overridePendingTransition(0, 0);
        } else {
            // pageScrolled is cleared before the programmatic move so arriving on page 2 this way
            // cannot trigger openAd.
            if (reverseSkip) {
                pageScrolled = false;
                // move to the unlock page
                viewPager.setCurrentItem(2);
                boolean success = viewPager.requestFocus();
                Logger2.debug("viewpager:request focus:" + success);
            }
        }
    }

    /**
     * Stores only when the key is absent, so the first bitmap stored under a key is kept.
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The log event always carries the selected page, whichever branch below runs.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        currentPage = position;
        View searchPage = pagerAdapter.getPage(0);

        // page 2 unlocks, page 0 holds the search view
        if (position == 2) {
            if (searchPage instanceof LockScreenSearchView) {
                ((LockScreenSearchView) searchPage).setSearchFocus(false);
            }

            if (lockRules.getLockType() == 1) {
                // The cast assumes page 2 holds a PinLockView whenever lock type is 1; the
                // activity becomes its unlock listener and fingerprint input starts.
                PinLockView pinView = (PinLockView) viewPager.findViewWithTag("lockscreen" + position);
                pinView.setListener(this);
                pinView.startFingerprint();
            }

            // Under lock type 0 an ad is only tried after a drag that settled on page 2; under a
            // PIN lock the ad is tried later in onUnlock. An exception from openAd is printed and
            // counts as not handled.
            boolean handled = false;
            try {
                // scroll state 2: settling after a drag
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING && pageScrolled && lockRules.getLockType() == 0) {
                    data.put("page", String.valueOf(position));
                    handled = openAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.put("page", String.valueOf(position));
                Analytics2.logEvent("LockscreenDefaultFragment", data);

                // Unhandled means no dialog is showing, so close(false, false) finishes under lock
                // type 0 and otherwise leaves the PIN page up.
                if (!handled) {
                    close(false, false);
                }
            }
        } else if (position == 0) {
            if (searchPage instanceof LockScreenSearchView) {
                ((LockScreenSearchView) searchPage).setSearchFocus(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // dragging (1) followed by settling (2)
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
            pageScrolled = true;
        }

        scrollState = state;
    }

    @Override
    public void onUnlock() {
        boolean handled = false;
        if (currentPage == 2 && pageScrolled) {
            handled = openAd();
        }

        if (!handled) {
            close(true, false);
        }
    }

    private void showOfferDialog(String title, String message, final String fallbackUrl, final String url) {
        // Once the stored skip preference is true, the URL is opened with no dialog.
        if (sharedPrefs != null && appPrefs.getBoolean("no_moocash_app_skip", false)) {
            openUrl(url);
        } else {
            View checkBoxView = LayoutInflater.from(this).inflate(R.layout.checkbox, null);
            final CheckBox skipCheck = (CheckBox) checkBoxView.findViewById(R.id.skip);
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                    .setCancelable(false)
                    .setView(checkBoxView)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.get, new DialogInterface.OnClickListener() {
                        // close runs before the URL fields are set; this still works because the
                        // fields are only read in onDestroy, which comes after finish.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            close(false, true);
                            openUrlOnClose = true;
                            pendingUrl = url;
                            appPrefs.putBoolean("no_moocash_app_skip", skipCheck.isChecked());
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel opens the fallback URL when there is one, otherwise returns to
                        // the middle page.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            if (fallbackUrl != null) {
                                openUrl(fallbackUrl);
                            } else {
                                viewPager.setCurrentItem(1);
                            }
                        }
                    })
                    .create();

            Window dialogWindow = dialog.getWindow();

            // The dialog window takes the type DeviceInfo supplies plus in-screen and fullscreen
            // flags before it is shown.
            if (dialogWindow != null) {
                dialogWindow.setType(DeviceInfo.getOverlayWindowType());
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            dialog.show();
        }
    }

    public void showAdPage() {
        viewPager.setCurrentItem(LockscreenPagerAdapter.AD_PAGE, true);
    }

    /**
     * config chooses the path: "web" opens url, "installed" launches url as an app after close,
     * "offer" and "cashback" check the notice's app ids, and any other value shows a dialog with
     * no title or message and url as the fallback.
     */
    public void openOffer(String url, String config) {
        boolean offerInstalledAppSkip = false;
        String title = null;
        String message = null;
        String fallbackUrl = null;

        if (config.equals("web")) {
            openUrl(url);
        } else if (config.equals("installed")) {
            openInstalledOnClose = true;
            pendingUrl = url;
            close(false, true);
        } else if (config.equals("offer")) {
            NoticeResponse notice = ConfigRepository.getNotice();

            if (notice != null) {
                String[] moocashIds = notice.moocash_id;

                // The loop does not stop early; the flag ends true if any listed app is installed.
                // A null notice counts as none installed, so the dialog is shown.
                for (String moocashId : moocashIds) {
                    if (DeviceInfo.isAppInstalled(moocashId)) {
                        offerInstalledAppSkip = true;
                    }
                }
            }

            if (offerInstalledAppSkip) {
                openUrl(url);
            } else {
                title = ResourceUtils.getString(R.string.lockscreen_offer_title_offer);
                message = ResourceUtils.getString(R.string.lockscreen_offer_description);
                // The dialog's positive button opens the fixed rewards URL, and the offer's own
                // URL becomes the cancel fallback.
                fallbackUrl = url;
                url = "http://rewards.example";
                showOfferDialog(title, message, fallbackUrl, url);
            }
        } else if (config.equals("cashback")) {
            NoticeResponse notice = ConfigRepository.getNotice();

            if (notice != null) {
                String[] moobucksIds = notice.moobucks_id;

                for (String moobucksId : moobucksIds) {
                    if (DeviceInfo.isAppInstalled(moobucksId)) {
                        offerInstalledAppSkip = true;
                    }
                }
            }

            if (offerInstalledAppSkip) {
                openUrl(url);
            } else {
                title = ResourceUtils.getString(R.string.lockscreen_offer_title_cashback);
                message = ResourceUtils.getString(R.string.lockscreen_cashback_description);
                fallbackUrl = url;
                url = "http://rewards.example/cashback";
                showOfferDialog(title, message, fallbackUrl, url);
            }
        } else {
            showOfferDialog(null, null, url, null);
        }
    }

    /**
     * Under lock type 0 the activity finishes and onDestroy opens the URL; otherwise the view
     * moves to page 2 and the URL waits until the PIN unlock finishes.
     */
    public void openUrl(String url) {
        openUrlOnClose = true;
        pendingUrl = url;
        close(false, true);
    }

    /**
     * Returns true only when a dialog was shown and the lock screen must stay; false lets the
     * caller close. The first set of the static LockscreenView fields, in the order checked below,
     * picks the branch.
     */
    private boolean openAd() {
        boolean isVisible = false;

        adPage = (Resettable) viewPager.findViewWithTag("lockscreen1");

        Logger2.debug("openAd:" + LockscreenView.trackingLink);

        if (LockscreenView.trackingLink != null) {
            String requiredApp = null;
            NoticeResponse notice = ConfigRepository.getNotice();

            if (notice != null) {
                // requiredApp ends as the last installed id in list order; if none is installed
                // the offer dialog is shown instead of launching the ad.
                for (String appId : notice.moocash_id) {
                    if (DeviceInfo.isAppInstalled(appId)) {
                        requiredApp = appId;
                    }
                }
            }

            Logger2.debug("openAd:appInstalled:" + requiredApp);

            if (requiredApp == null) {
                String title = ResourceUtils.getString(R.string.lockscreen_offer_title_offer);
                String message = ResourceUtils.getString(R.string.lockscreen_offer_description);
                String fallbackUrl = "http://rewards.example";
                showOfferDialog(title, message, null, fallbackUrl);
                isVisible = true;
            } else {
                AdLauncher.launch(getApplicationContext(),
                        LockscreenView.torvitoAd,
                        LockscreenView.trackingLink,
                        requiredApp);
            }
        } else if (LockscreenView.fbAdShowing) {
            // The count of clicks used is compared with the limit in the notice read in onCreate.
            // Example: limit 3 and count 2 takes the else branch, resets the page and stores 3; on
            // the next click 3 <= 3 shows the no-coin dialog.
            int clickLimit = sharedPrefs.getInt("fb_click_limit", 0);
            if (notice == null || notice.fb.limit <= clickLimit) {
                isVisible = showNoCoinDialog();
            } else {
                LockscreenView.fbAdShowing = false;
                adPage.reset();
                sharedPrefs
                        .edit()
                        .putInt("update_fb_coin_timestamp", DeviceInfo.getTimestamp())
                        .putInt("fb_click_limit", clickLimit + 1)
                        .apply();
            }
        } else if (LockscreenView.defaultAdShowing) {
            // Returns false, so the caller closes and onDestroy opens the store.
            openStoreOnClose = true;
        }


        return isVisible;
    }

    private boolean showNoCoinDialog() {
        boolean isVisible = false;

        // The dialog is shown unless the skip flag is stored; when skipped, the ad is cleared and
        // false is returned so the caller closes.
        if (sharedPrefs == null || !lockRules.isNoCoinDialogSkipped()) {
            View checkBoxView = LayoutInflater.from(this).inflate(R.layout.checkbox, null);
            final CheckBox skipCheck = (CheckBox) checkBoxView.findViewById(R.id.skip);
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                    .setCancelable(false)
                    .setView(checkBoxView)
                    .setTitle(getResources().getString(R.string.lockscreen_skip_fb_no_coin_title))
                    .setMessage(getResources().getString(R.string.lockscreen_skip_fb_no_coin_desc))
                    .setPositiveButton(R.string.lockscreen_skip_fb_no_coin_positive, new DialogInterface.OnClickListener() {
                        // Confirming clears the ad, finishes the lock screen and records the
                        // checkbox so later calls skip the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            LockscreenView.fbAdShowing = false;
                            adPage.reset();
                            close(true, false);
                            lockRules.setNoCoinDialogSkipped(skipCheck.isChecked());
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel keeps the ad and returns to the middle page.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            viewPager.setCurrentItem(1);
                        }
                    })
                    .create();

            Window dialogWindow = dialog.getWindow();

            if (dialogWindow != null) {
                dialogWindow.setType(DeviceInfo.getOverlayWindowType());
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            dialog.show();
            isVisible = true;
        } else {
            LockscreenView.fbAdShowing = false;
            adPage.reset();
        }

        return isVisible;
    }

    private void finishLockscreen() {
        // The ScreenHelper view is hidden and the field cleared once, so a second call, such as a
        // ringing phone after close, only calls finish again.
        if (screenHelper != null) {
            if (adPage != null) {
                adPage = null;
            }

            screenHelper.hide();
            screenHelper = null;
        }

        finish();
    }

    /**
     * Implemented by the page tagged "lockscreen1"; reset is called once a click on that ad has
     * been used up or skipped.
     */
    public interface Resettable {
        public void reset();
    }
    
}
