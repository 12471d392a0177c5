/*
 * Runs the signed-in home screen: a tabbed ViewPager with a points label, a coin or VIP badge, a
 * sliding native ad and the lock screen setup. Each onResume queues the notice task on the
 * BackgroundWorker. Its finish handler in onTaskFinished sets up the tabs once, may stop at the
 * emulator or uninstall checks, and otherwise calls reloadProfile. The profile task in runTask
 * shows a cached profile, fetches the server copy and sends push and Intercom data; onTaskFinished
 * then refreshes labels, fragments, dialogs and the lock screen. Intents only queue a tab name in
 * pendingTabName, which the next successful profile load consumes.
 */
package torvito.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torvito.adapter.ProfileAdapter;
import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Profile;
import torvito.backend.model.ProfileResponse;
import torvito.common.Ad;
import torvito.common.Facebook;
import torvito.common.Update;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.dialog.DebugDialog;
import torvito.dialog.MooDialog;
import torvito.fragment.ExtendWebViewFragment;
import torvito.fragment.ProfilePlayTabFragment;
import torvito.fragment.CashbackWebViewFragment;
import torvito.listener.OnHistoryListener;
import torvito.util.EmulatorUtil;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.torvito.TorvitoAdTrackingService;
import com.facebook.accountkit.AccountKit;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.fyber.Fyber;
import com.moo.joy.cronus.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.AdColonyRewardedVideo;
import com.mopub.mobileads.AppLovinRewardedVideo;
import com.onesignal.OneSignal;

import common.EarnTab.backend.ThirdPartyOfferwall;
import common.EarnTab.ui.EarnTabFragment;
import common.Gigs.ui.GigsActivity;
import common.Youtube.ui.YoutubeActivity;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import moo.locker.AdLauncher;
import moo.locker.common.ClickTracker;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is the callback target for several sources: BackgroundWorker tasks (runTask and
 * onTaskFinished), MooDialog results, native ad loads, the update check, the tracking service,
 * Facebook tokens, history refreshes from the play tab and lock screen state changes. Most of
 * these callbacks read or write the same few fields (noticeResponse, profileResponse, prefs,
 * pendingTabName), so a change to one of those fields affects several callbacks at once.
 */
public class ProfileActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        SearchView.OnQueryTextListener, View.OnClickListener, View.OnFocusChangeListener, Ad.NativeAdsListener, Facebook.AccessTokenListener, Update.Listener, BackgroundWorker.Callbacks, MooDialog.Listener, ProfilePlayTabFragment.Listener, OnHistoryListener, TorvitoAdTrackingService.Listener, AdLauncher.LockscreenStateListener {

    //-- UI
    private ViewPager              viewPager       ;
    /**
     * Tab positions are looked up by name through getTabPosition, because the set of tabs is
     * rebuilt by refreshTabs after the first notice arrives. A given name can therefore sit at a
     * different index depending on the notice, so code that switches tabs should ask the adapter
     * for the position.
     */
    private ProfileAdapter pagerAdapter    ;
    private RelativeLayout         container       ;

    private ProgressBar coinProgressBar;
    private TextView                vipLabel;
    /**
     * Created during construction, so its runnables run on the looper of the thread that built the
     * activity. It carries the delayed logout after a rejected profile, the delayed logout after a
     * successful logout task and the delayed TrialPay offer wall. onDestroy removes all of its
     * callbacks, so any of these still pending are dropped when the activity is destroyed.
     */
    private Handler       handler                         = new Handler();
    private TabLayout     tabLayout;
    /**
     * Null until the first successful notice task finishes. The profile task reads it for the
     * shutdown dialog and the update check, setupAnalytics reads it for the is_police tag, and
     * setupLockScreen and loadRewardedVideos do nothing while it is null.
     */
    private NoticeResponse noticeResponse;
    private SharedPreferencesUtil prefs;

    //-- Data
    private ProfileResponse   profileResponse;


    //-- Backend
    private BackgroundWorker worker;

    //-- Variables
    private String       fbAccessToken;

    /**
     * Any local broadcast with the action setting_activit_logout queues the logout task. The
     * actual sign-out (clearing profile, cookies and push tags) happens later, in onTaskFinished,
     * and only if that task succeeds. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver logoutReceiver         = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            worker.execute("login_backend.logout", null, ProfileActivity.this);
        }
    };

    private ProfileBackend profileBackend;
    private NoticeBackend noticeBackend;

    /**
     * Static, so a single reference is shared by every instance of the activity.
     * showShutdownDialog returns early while it is showing, which keeps a second shutdown dialog
     * from stacking on top. onDestroy dismisses it if it is still visible.
     */
    private static AlertDialog   shutdownDialog;
    //-- Variables local
    private ProgressDialog       progressDialog;
    /**
     * When true, onResume returns right after super.onResume, before paused is cleared and before
     * the notice task is queued, so no data loads on that resume.
     */
    private boolean              isBlocked;
    /**
     * Makes the tab rebuild in the notice handler run once per activity instance, however many
     * times the notice is fetched again on later resumes.
     */
    private boolean tabsInitialized = false;
    private View    adContainer;
    private ImageView    adIcon;
    private TextView   adTitle;
    private TextView adSubtitle;
    private Button    adCallToAction;
    private RelativeLayout adChoicesContainer;
    /**
     * Set before Ad.loadNativeAds and cleared in onAdsLoaded and onAdError. Repeated profile loads
     * therefore start no second native ad request while one is still outstanding.
     */
    private boolean nativeAdLoading;
    private ImageView coinIcon;
    private TextView pointsText;
    private LoginBackend     loginBackend    ;

    //-- Variables private
    private boolean          firstLoad;

    private AdLauncher lockScreen;
    /**
     * True from onPause until the next onResume that is not blocked. showCashoutDialog and
     * onResult check it so they do not open dialogs while the activity is in the background.
     */
    private boolean paused;
    /**
     * pendingUpdate, pendingMigrate and pendingOpenUpdate hold an update prompt that onResult
     * could not show yet; onDismissed shows it and clears pendingUpdate.
     */
    private boolean pendingUpdate;
    private boolean pendingMigrate;
    private boolean pendingOpenUpdate;
    /**
     * Only set in registerIntercomUser when there are stored redeem attributes; the handler posts
     * the redeem event on the main looper two seconds later.
     */
    private Handler                 intercomHandler         ;
    private Runnable                intercomRunnable        ;
    /**
     * Mirrors the INTERCOM_REGISTERED preference. registerIntercomUser reloads it from prefs
     * before deciding whether to register, and logoutIntercom resets both.
     */
    private boolean                 intercomRegistered      ;
    /**
     * A profile_receiver broadcast reloads the profile. The receiver is registered on the
     * application context's LocalBroadcastManager when the window is attached and unregistered
     * when it is detached, so broadcasts arriving while it is detached are missed.
     */
    private BroadcastReceiver profileReceiver        = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getApplicationContext()!=null){
                reloadProfile();
            }
        }
    };
    /**
     * Set by onNewIntent from the intent extras. It is read and then set to null by the first
     * successful profile load in onTaskFinished, so one intent moves the tabs at most once.
     */
    private String                  pendingTabName          ;
    private boolean rewardedVideoInitialized;
    /**
     * Static, so it survives across activity instances until it is used. setRedeemAttributes
     * stores it; registerIntercomUser logs it as a redeem event two seconds later and then nulls
     * it, so each stored set is sent once.
     */
    private static Map<String, Object> redeemEventAttributes;
    /**
     * Set when onBackPressed shows the lock screen prompt. After that, later back presses skip the
     * invite promotion branch for the rest of this instance.
     */
    private boolean lockScreenShown = false;
    private MenuItem        searchMenuItem  ;
    private SearchView searchView;
    private String playerId;
    /**
     * Last known coin count, used by updateProfile to find how much was earned or spent. Zero
     * means it has not yet been read from the stored_coin preference, so updateProfile reads it
     * from there first.
     */
    private int                     storedCoin;
    /**
     * cashbackImage and cashbackUrl are reloaded from prefs in onResume and showCashoutDialog. A
     * non-null cashbackUrl makes onResult defer the update prompt and makes onConfirm put this URL
     * into the shared profile.
     */
    private String                  cashbackImage  ;
    private String                  cashbackUrl    ;

    /**
     * Builds the views and backends only; no data is requested here. The first notice and profile
     * loads start in onResume. The launch intent is processed before the views exist because the
     * intent handling only sets pendingTabName or starts other activities, and touches no views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Status bar coloring needs API 21 (Lollipop), so older devices keep the theme's status
        // bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesUtil.getColor(R.color.secondary));
        }
        setContentView(R.layout.fragment_profile);
        window.setBackgroundDrawable(null);
        // Runs the same extras handling for the launch intent as for later intents, so a tab
        // requested at launch is queued in pendingTabName before the first profile load can finish
        // and consume it.
        onNewIntent(getIntent());

        container = (RelativeLayout)findViewById(R.id.container);
        pointsText = (TextView)findViewById(R.id.profile_point);
        vipLabel = (TextView) findViewById(R.id.vip);
        coinProgressBar = (ProgressBar) findViewById(R.id.profile_coin_progress_bar);
        coinProgressBar.setVisibility(View.VISIBLE);
        coinIcon = (ImageView) findViewById(R.id.coin);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        adContainer = findViewById(R.id.fb_native_ad);
        adIcon = (ImageView) findViewById(R.id.icon);
        adTitle = (TextView) findViewById(R.id.title);
        adSubtitle = (TextView) findViewById(R.id.subtitle);
        adCallToAction = (Button) findViewById(R.id.cta);
        adChoicesContainer = (RelativeLayout) findViewById(R.id.adchoices);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        pagerAdapter = new ProfileAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Gives each tab view weight 1 so the tabs share the full width equally. The code is
        // posted so it runs after TabLayout has built its tab strip, which it reads as child 0.
        // The same block is repeated after refreshTabs in the notice handler, because the tab
        // views are replaced there.
        tabLayout.post(new Runnable() {
            @Override
            public void run(){
                //change tablayout to full screen width
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                int           tabsCount          = tabLayout.getTabCount();
                for (int      j                  = 0; j < tabsCount; j++) {
                    View tab = tabStrip.getChildAt(j);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    layoutParams.weight = 1;
                    tab.setLayoutParams(layoutParams);
                }
            }
        });
        pagerAdapter.setupTabViews(tabLayout);
        // Keeps up to five pages on each side of the current one alive. This keeps more fragments
        // in getRegisteredFragments, which the profile handler walks to reload web views and
        // offers.
        viewPager.setOffscreenPageLimit(5);

        // Setup background worker
        worker = new BackgroundWorker(this);
        TorvitoAdTrackingService.setListener(this);

        // Setup profile
        profileBackend = (ProfileBackend) worker.getBackend("profile_backend");
        Analytics.trackScreen("ProfileFragment");

        if (profileBackend == null) {
            profileBackend = new ProfileBackend(getApplicationContext());
            worker.putBackend("profile_backend", profileBackend);
        }

        // setup notice layout

        noticeBackend = (NoticeBackend) worker.getBackend("profile_notice_backend");
        if (noticeBackend == null) {
            noticeBackend = new NoticeBackend();
            worker.putBackend("profile_notice_backend", noticeBackend);
        }

        // Instantiate the backend
        loginBackend = (LoginBackend) worker.getBackend("profile_fragment_backend");
        if (loginBackend == null) {
            loginBackend = new LoginBackend();
            worker.putBackend("profile_fragment_backend", loginBackend);
        }

        // Registered on this activity's context, while profileReceiver below uses the application
        // context; each is unregistered on the same instance it was registered on.
        LocalBroadcastManager.getInstance(ProfileActivity.this).registerReceiver(logoutReceiver, new IntentFilter("setting_activit_logout"));

        // Setup toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Rebuilds the options menu so onCreateOptionsMenu runs again with the current flags.
        invalidateOptionsMenu();

        prefs = new SharedPreferencesUtil(this);
        // Runs only on the first launch: it reports the lock screen setting once (the default is
        // true here) and then stores profile.lockscreen.first as false so it is not reported
        // again.
        if (prefs.getBoolean("profile.lockscreen.first", true)) {
            Analytics.trackEvent("lockscreen", "enable", String.valueOf(prefs.getBoolean("setting_enable_lockscreen", true)));
            prefs.putBoolean("profile.lockscreen.first", false);
        }

        // Setup ads
        Ad.initSdk(this);

        // Prepare data
        firstLoad = true;

        // The token arrives through onTokenReceived and is only sent with profile loads that start
        // after it arrives.
        Facebook.refreshToken(this);
    }

    /**
     * Forwards every result to AdLauncher, which handles the request codes it started; the
     * activity itself handles none.
     */
    @Override
    protected void onActivityResult(int requestCode, int result, Intent intent) {
        super.onActivityResult(requestCode, result, intent);

        AdLauncher.onActivityResult(requestCode, result, intent, this);
    }

    /**
     * Forwards the runtime permission result (API 23+) to AdLauncher, the same way
     * onActivityResult is forwarded.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AdLauncher.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only the first matching branch runs, in this order: lockscreen_ad, page together with
     * other_url, page alone, other_url alone, then the invite, redeem and cashback flags. Example:
     * extras page=gigs with other_url open GigsActivity and queue earn, and page=draws alone just
     * queues draws. An intent without extras changes nothing. Queued names take effect only after
     * the next successful profile load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            if (data.containsKey("lockscreen_ad")) {
                String ad = data.getString("lockscreen_ad");
                // The ad arrives as JSON, is parsed into the locker Ad model and passed with
                // lockscreen_url to ClickTracker. The extra is then removed from the local Bundle.
                ClickTracker.openTrackingUrl(getApplicationContext(), App.getGson().fromJson(ad, moo.locker.backend.model.Ad.class), data.getString("lockscreen_url"), false);
                data.remove("lockscreen_ad");
            } else if (data.containsKey("profile.viewpager.page") && data.containsKey("other_url")) {
                String page = data.getString("profile.viewpager.page");

                if (page != null && page.equalsIgnoreCase("gigs")) {
                    Intent i = new Intent(this, GigsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("other_url", data.getString("other_url"));
                    // Removes other_url from the activity's current intent, the one getIntent
                    // returns, while the new activity receives it as an extra.
                    getIntent().removeExtra("other_url");
                    startActivity(i);

                    pendingTabName = "earn";

                } else if (page != null && page.equalsIgnoreCase("luckyDraw")) {
                    // Config.IS_MOOLUCK decides where the lucky draw opens. When it is set, a
                    // WebviewActivity opens with the lucky draw link and history is queued.
                    // Otherwise LuckyDrawActivity opens and redeem is queued.
                    if (Config.IS_MOOLUCK) {
                        String otherUrl = data.getString("other_url");
                        Intent luckyDrawIntent = new Intent(this, WebviewActivity.class);
                        luckyDrawIntent.putExtra("webview.type.page", "lucky_draw_page");
                        luckyDrawIntent.putExtra("lucky_draw_link", otherUrl);
                        startActivity(luckyDrawIntent);
                        pendingTabName = "history";
                    } else {
                        Intent i = new Intent(this, LuckyDrawActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("other_url", data.getString("other_url"));
                        getIntent().removeExtra("other_url");

                        startActivity(i);
                        pendingTabName = "redeem";
                    }

                } else if (page != null && page.equalsIgnoreCase("redeem")) {
                    Intent i = new Intent(this, WebviewActivity.class);
                    i.putExtra("webview.type.page", "redeem.type.page");
                    i.putExtra("tracking_url", data.getString("other_url"));
                    startActivity(i);
                    pendingTabName = "redeem";
                }
            } else if (data.containsKey("profile.viewpager.page")) {
                pendingTabName = data.getString("profile.viewpager.page");
            } else if (data.containsKey("other_url")) {
                String otherUrl = data.getString("other_url");
                Intent i = new Intent(this, WebviewActivity.class);
                if (Config.IS_MOOJOY) {
                    i.putExtra("webview.type.page", "spin_page");
                    i.putExtra("spin_url", otherUrl);
                } else {
                    i.putExtra("webview.type.page", "other_page");
                    i.putExtra("other_url", otherUrl);
                }
                startActivity(i);
            } else if (data.containsKey("profile.invite")) {
                if (data.getBoolean("profile.invite", false)) {
                    pendingTabName = "invite";
                }
            } else if (data.containsKey("profile.redeem")) {
                if (data.getBoolean("profile.redeem", false)) {
                    pendingTabName = "redeem";
                }
            } else if (data.containsKey("profile.cashback") && data.getBoolean("profile.cashback", false)) {
                pendingTabName = "cashback";
            }
        }
    }

    /**
     * Each resume that is not blocked re-queues the notice task, and its finish handler calls
     * reloadProfile. So every return to this screen fetches the notice first and then the profile.
     * The page listener added here is removed in onPause, so listeners are not added twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isBlocked)
            return;

        paused = false;

        // Load notice
        worker.execute("profile_backend.get_notice", null, this);

        cashbackImage = prefs.getString("cashback_image", null);
        cashbackUrl = prefs.getString("cashback_url", null);
        viewPager.addOnPageChangeListener(this);

        // A stored promotion type opens the promotion page once; the preference is then reset to
        // an empty string, so later resumes skip it.
        String promotion = prefs.getString("promotion", "");
        if (!promotion.isEmpty()) {
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra("webview.type.page", "promotion_page");
            i.putExtra("promotion_type", prefs.getString("promotion", ""));
            startActivity(i);

            prefs.putString("promotion", "");
        }

    }

    /**
     * Registering here, rather than in onCreate, ties the profile_receiver broadcast to the time
     * the window is attached; onDetachedFromWindow below unregisters it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(profileReceiver, new IntentFilter("profile_receiver"));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(profileReceiver);
    }

    /**
     * Cancels any progress dialog and detaches the page listener that onResume added. It also
     * stores profile.first as false, marking that the screen has been left at least once.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        if (progressDialog != null) {
            progressDialog.cancel();
        }

        viewPager.removeOnPageChangeListener(this);

        prefs.putBoolean("profile.first", false);
    }

    /**
     * Cleanup: resets Update, drops the profile and notice backends from the worker, unregisters
     * the logout receiver, clears the adapter's fragments, removes every pending handler callback
     * (delayed logouts, TrialPay) and dismisses the static shutdown dialog. Runnables posted on
     * other Handlers (native ad hide, passive video, Intercom event) are not removed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Update.reset();

        worker.removeBackend("profile_backend");
        worker.removeBackend("profile_notice_backend");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);

        pagerAdapter.clearFragments();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (shutdownDialog != null && shutdownDialog.isShowing()) {
            shutdownDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        // The search item shows only when Config.IS_MOOBUCKS or Config.IS_LAZYBUCKS_LOCKER is set.
        // The SearchView starts collapsed to an icon, and the activity receives both query and
        // focus events from it.
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setVisible(Config.IS_MOOBUCKS || Config.IS_LAZYBUCKS_LOCKER);

        if (searchMenuItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            if (searchView != null) {
                // The inner text field is found by its support-library id only to make the hint
                // white; if it is missing, the default hint color stays.
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                if (searchAutoComplete != null) {
                    searchAutoComplete.setHintTextColor(Color.WHITE);
                }
                searchView.setIconifiedByDefault(true);
                searchView.setOnQueryTextListener(this);
                searchView.setOnQueryTextFocusChangeListener(this);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home button becomes a help icon in the notice handler when the user is not
     * police-flagged, so it opens the FAQ. Settings is started directly, and returning false there
     * reports the item as not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            openFaq();
            return true;
        } else if (id == R.id.menu_profile_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is handled in this order: pop all back stack fragments; let the shop web view go back;
     * show the lock screen prompt when the screen counts as locked; show a promotion once the
     * invite promotion has expired. If nothing handled it, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing())
            return;

        // Escape processing
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popFragment();

            return;
        }

        boolean handled = false;

        // Only with Config.IS_MOOBUCKS and the shop tab selected; navigateBack returns true when
        // the web view consumed the back press, and then the activity stays open unless later
        // branches decide otherwise.
        if (viewPager != null && Config.IS_MOOBUCKS && pagerAdapter != null && viewPager.getCurrentItem() == pagerAdapter.getTabPosition("shop")) {
            CashbackWebViewFragment shopTabFragment = (CashbackWebViewFragment) pagerAdapter.getItem(pagerAdapter.getTabPosition("shop"));
            handled = shopTabFragment.navigateBack();
        }

        boolean isLockScreenEnabled = prefs.getBoolean("setting_enable_lockscreen", false);

        // Process "back"
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(this);
        }

        boolean lockScreenRunning = AdLauncher.isRunning(this);

        // The screen counts as locked when AdLauncher reports a restriction and either the lock
        // screen is running or the lock screen setting is off. setupLockScreen uses the same rule.
        boolean locked = (lockScreenRunning && AdLauncher.isRestricted(this, false)) || (!isLockScreenEnabled && AdLauncher.isRestricted(this, false));

        // Requires a loaded profile. disableLockScreen both stores the setting as off and stops
        // AdLauncher. The prompt and the lockScreenShown mark apply only when neither locker flag
        // is set, so locker builds just disable it and fall through to finish.
        if (locked && profileResponse != null) {

            disableLockScreen();

            if (!Config.IS_LAZYJOY_LOCKER && !Config.IS_LAZYBUCKS_LOCKER) {
                AdLauncher.showLockscreenPrompt(this, false);
                lockScreenShown = true;
                handled = true;
            }

        } else if (isInvitePromotionExpired() && !lockScreenShown) {
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra("webview.type.page", "promotion_page");

            // Chooses the promotion type: double_coin when ProfileBackend.hasDoubleBonus(),
            // otherwise no_earn when the coin count is 20 or less, else invite. Example: coin
            // "1,250" parses with US grouping to 1250, so the type stays invite; "15" gives
            // no_earn. With no profile or a coin string that fails to parse, the type stays
            // invite.
            String promoType = "invite";
            if (profileResponse != null && profileResponse.profile != null) {
                if (ProfileBackend.hasDoubleBonus()) {
                    promoType = "double_coin";
                } else {
                    try {
                        String coinStr = profileResponse.profile.coin;
                        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                        int coin = 0;
                        coin = numberFormat.parse(coinStr).intValue();

                        if (coin <= 20) {
                            promoType = "no_earn";
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            i.putExtra("promotion_type", promoType);
            startActivity(i);
            handled = true;

        }

        // Process ui
        if (!handled) {
            finish();
        }

    }

    /**
     * Collapses the search field when the activity stops, so the search starts from its icon again
     * when the user comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(searchMenuItem != null) {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    /**
     * Shows the cashout dialog only when a cashback_image is stored, the activity is not finishing
     * and it is not paused. Clearing cashback_image afterwards makes each stored image show once
     * per value. cashout_name and cashout_coins are cleared only when a message was built, and
     * cashback_url is cleared later in onDismissed. Callers must have a loaded profileResponse,
     * because the message reads its fields.
     */
    private void showCashoutDialog() {
        cashbackImage = prefs.getString("cashback_image", null);
        cashbackUrl = prefs.getString("cashback_url", null);
        String cashoutName = prefs.getString("cashout_name", null);
        String cashoutCoins = prefs.getString("cashout_coins", null);
        String cashoutGems = prefs.getString("cashout_gem", null);

        String cashoutAmount = null;
        if (!isFinishing() && cashbackImage != null && !paused) {

            Bundle args = new Bundle();
            args.putString("dialog_type", "dialog_cashout");

            args.putString("cashout_image_url", cashbackImage);
            // With a cashback URL the image fills the dialog; without one it keeps the dialog's
            // default sizing.
            args.putBoolean("cashout_image_fill_parent", cashbackUrl != null);

            if (cashoutName != null) {

                // Coins take priority over gems. Example: cashout_coins "500" gives "500 "
                // followed by the coin string, and the gem value is ignored. If neither is stored,
                // the amount is null in the formatted message.
                if (cashoutCoins != null) {
                    cashoutAmount = cashoutCoins + " " + ResourcesUtil.getString(R.string.coin);
                } else if (cashoutGems != null) {
                    cashoutAmount = cashoutGems + " " + ResourcesUtil.getString(R.string.gem);
                }

                // The third format argument is referral_gem multiplied by referral_gem_steps, for
                // example 10 × 5 = 50. The fourth is lifetime_earned taken as it is.
                String message = String.format(ResourcesUtil.getString(R.string.cashout_dialog_content),
                        cashoutName,
                        cashoutAmount,
                        profileResponse.profile.referral_gem * profileResponse.profile.referral_gem_steps,
                        profileResponse.profile.lifetime_earned);

                if (message != null) {
                    args.putString("dialog_content", message);
                }

                prefs.putString("cashout_name", null);
                prefs.putString("cashout_coins", null);
            }

            MooDialog.newInstance(ProfileActivity.this, args).show(getSupportFragmentManager(), "cashout_proof_dialog");
            prefs.putString("cashback_image", null);

        }

    }

    /**
     * REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
     * stacking a new copy; openFaq uses the same flag for the FAQ web view.
     */
    private void openPassiveVideo() {
        Intent i = new Intent(getApplicationContext(), PassiveVideoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    private void openFaq() {
        Intent i = new Intent(getApplicationContext(), WebviewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("webview.type.page", "faq.page");
        startActivity(i);
    }

    //-- UI methods ---------------------------------------------------------------------------------
    private void showEmulatorDialog(final NoticeResponse notice) {
        new AlertDialog.Builder(new android.support.v7.view.ContextThemeWrapper(this, R.style.AlertDialog))
                .setCancelable(false)
                .setTitle(R.string.sorry)
                .setMessage(String.format(ResourcesUtil.getString(R.string.emulator_dialog_message), Utils.getAppLabel()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit unless emulators are allowed
                        if (!notice.allow_emulator)
                            finish();
                    }
                })
                .show();
    }

    /**
     * Removes every trace of the session before returning to login: Facebook, cached profile and
     * profile state, push tag and subscription, Intercom, two preferences, HTTP client cookies,
     * the AccountKit session and WebView cookies. It then starts LoginActivity with CLEAR_TASK,
     * which replaces the whole task, including this activity.
     */
    @SuppressWarnings("deprecation")
    private void logout() {
        // Clear profile
        Facebook.logout();

        ProfileBackend.clearProfile();
        ProfileBackend.setProfileState(false);

        // Clear push tags
        OneSignal.deleteTag("member_id");
        OneSignal.setSubscription(false);

        // Clear intercom
        logoutIntercom();

        prefs.remove("INTERCOM_REGISTERED");
        prefs.remove("update_response");

        // Clear cookies and sessions
        Http.clearCookies();
        AccountKit.logOut();
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, WebView cookies are cleared through the asynchronous removeAllCookies,
        // whose callback here does nothing with the result. Older versions use the deprecated
        // synchronous call, which is why the method suppresses deprecation warnings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    onCookiesRemoved((Boolean)o);
                }
                public void onCookiesRemoved(Boolean o){
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Turns the push subscription back on and tags the device with the member id. The is_police
     * tag is sent only when a notice is already loaded. The push player id arrives through
     * idsAvailable into playerId, which registerIntercomUser later sends as player_id.
     */
    private void setupAnalytics(ProfileResponse profileResponse) {
        OneSignal.setSubscription(true);
        OneSignal.sendTag("member_id", String.valueOf(profileResponse.profile.uid));
        if (noticeResponse != null) {

            OneSignal.sendTag("is_police", String.valueOf(noticeResponse.is_police));
        }

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Logger.debug("User:" + userId);
                playerId = userId;
            }
        });
    }

    public static void setRedeemAttributes(Map<String, Object> redeemAttributes) {
        redeemEventAttributes = redeemAttributes;
    }

    /**
     * Does nothing without a worker. The Facebook token is added only when it is non-empty, so a
     * load that starts before onTokenReceived goes out without it.
     */
    public void reloadProfile() {
        if (worker != null) {
            Bundle params = new Bundle();

            if (fbAccessToken != null && !fbAccessToken.isEmpty()) {
                params.putString("fb_access_token", fbAccessToken);
            }

            worker.execute("profile_backend.get_item", params, this);
        }
    }

    /**
     * The label shows gems instead of coins only under Config.IS_MOOJOY on the play or invite tab.
     * The second half turns coin changes into analytics events. Example: storedCoin 1000 and a new
     * coin "1,500" (UK grouping, so 1500) give a difference of 500, logged as a purchase of 0.5
     * USD. A drop to 800 logs 200 spent credits. A stored value of 0 is treated as a fresh
     * install, so nothing is logged and the new count is only saved.
     */
    public void updateProfile(ProfileResponse response) {
        if (viewPager != null && response != null) {
            profileResponse = response;

            if (pagerAdapter != null && (viewPager.getCurrentItem() == pagerAdapter.getTabPosition("play") || viewPager.getCurrentItem() == pagerAdapter.getTabPosition("invite")) && Config.IS_MOOJOY) {
                // Update coin/point label
                if (response.profile != null) {
                    pointsText.setText(response.profile.gems);
                }
            } else {
                if (response.profile != null) {
                    pointsText.setText(response.profile.coin);
                }
            }
        }

        if (profileResponse != null && profileResponse.profile != null && profileResponse.profile.coin != null) {
            try {
                String coinStr = profileResponse.profile.coin;
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.UK);
                int coin = 0;

                if (prefs == null) {
                    prefs = new SharedPreferencesUtil(this);
                }

                coin = numberFormat.parse(coinStr).intValue();

                // A genuine balance of 0 is also saved as 0, so the change right after it is not
                // logged either.
                if (storedCoin == 0) {
                    storedCoin = prefs.getInt("stored_coin", 0);
                }

                //Check if app just installed. don't log anything
                if (storedCoin != 0) {
                    int diffCoin = coin - storedCoin;
                    if (diffCoin > 0) {
                        Analytics.getFacebookLogger().logPurchase(BigDecimal.valueOf((float) diffCoin / 1000.0), Currency.getInstance("USD"));
                    }

                    int spentCoin = storedCoin - coin;
                    if (spentCoin > 0) {
                        Analytics.getFacebookLogger().logEvent("fb_mobile_spent_credits", spentCoin);
                    }
                }

                // The count is saved even when nothing was logged, so the same profile shown again
                // (as onPageSelected does on every tab change) gives a difference of 0 and logs
                // nothing.
                prefs.putInt("stored_coin", coin);
                storedCoin = coin;
            } catch (ParseException e) {
                //Just ignore
            }
        }
    }

    //-- UI Fragment methods ------------------------------------------------------------------------
    private void popFragment() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Clears the reference after dismissing, so a later call does nothing until a new dialog is
     * assigned.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //-- Background task ----------------------------------------------------------------------------
    @Override
    public Result runTask(String taskName, Bundle params) {
        switch (taskName) {
            // Two steps: a successful cached profile is shown at once, then the server copy is
            // fetched and stored in profileResponse. The posted runnable reads the field when it
            // runs, so it shows the server profile if that has already arrived by then.
            case "profile_backend.get_item": {
                // Load profile from cache
                ProfileResponse response = ProfileBackend.loadProfile();
                if (response != null && response.success) {
                    profileResponse = response;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (profileResponse.profile != null) {
                                updateProfile(profileResponse);
                                coinProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });

                }

                // Load profile from server
                final Result result = profileBackend.fetchProfile(params);
                if (result.isSuccess()) {
                    profileResponse = (ProfileResponse)result.getData();

                    // Checks the notice held from the earlier notice task. A shutdown flag shows
                    // the shutdown dialog, but the rest of the profile handling still continues.
                    if (noticeResponse != null && noticeResponse.shutdown) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShutdownDialog(ProfileActivity.this, false);
                            }
                        });
                    }

                    if (profileResponse != null) {
                        if (profileResponse.success) {
                            // The prompts it opens are dialogs, so it runs on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Update.checkUpdate(ProfileActivity.this, noticeResponse, ProfileActivity.this);
                                }
                            });
                            // On a successful profile: update check, push tags, then Intercom.
                            // With the profile's intercom flag set, pushes are handled, the
                            // launcher is hidden and the user is registered; without it, the
                            // Intercom session is logged out.
                            setupAnalytics(profileResponse);

                            if (profileResponse.profile.intercom) {
                                Intercom.client().handlePushMessage();
                                Intercom.client().setLauncherVisibility(Intercom.GONE);

                                // Setup intercom
                                registerIntercomUser(profileResponse.profile);
                            } else {
                                logoutIntercom();
                            }
                        } else {
                            // The server rejected the session: its message stays on screen, and
                            // logout runs five seconds later through the handler field, unless
                            // onDestroy removes it first.
                            final String message = profileResponse.getMessage();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE).show();
                                }
                            });

                            // Logout in 5 seconds
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    logout();
                                }
                            }, 5000);
                        }
                    }
                } else {
                    // Show retry snack bar
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(container, result.getMessage(), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            reloadProfile();
                                        }
                                    })
                                    .show();
                        }
                    });

                }

                return result;
            }

            // Recreates the profile backend if onDestroy or earlier code removed it, then fetches
            // the history type named cashback.
            case "profile_backend.get_history_profile": {
                if (profileBackend == null) {
                    profileBackend = new ProfileBackend(this);
                    worker.putBackend("profile_backend", profileBackend);
                }
                // Load history from server
                return profileBackend.fetchHistory("cashback");
            }

            case "profile_backend.get_notice": {
                return noticeBackend.fetchNotice();
            }

            case "login_backend.logout": {
                return loginBackend.logoutChecked();
            }
        }

        return null;
    }

    /**
     * Handles the task results that need views. Missing task names fall through with no effect.
     * Each case ends with break, so only one case runs per call.
     */
    @Override
    public void onTaskFinished(String taskName, Result result) {
        switch (taskName) {
            case "profile_backend.get_item": {
                // Both the task result and the stored response must report success. After a server
                // failure, profileResponse can still hold the cached profile, but
                // result.isSuccess() is then false, so this block is skipped.
                if (result.isSuccess() && profileResponse.success) {
                    if (Config.IS_MOOJOY) {
                        loadRewardedVideos();
                    }

                    setupLockScreen();

                    // Update coin/VIP icon
                    if (pagerAdapter != null && profileResponse.profile.is_vip
                            && (viewPager.getCurrentItem() == pagerAdapter.getTabPosition("redeem")
                            || viewPager.getCurrentItem() == pagerAdapter.getTabPosition("community")
                            || viewPager.getCurrentItem() == pagerAdapter.getTabPosition("earn")
                            || !Config.IS_MOOJOY)) {
                        vipLabel.setVisibility(View.VISIBLE);
                        coinIcon.setVisibility(View.GONE);
                    } else {
                        coinIcon.setVisibility(View.VISIBLE);
                        vipLabel.setVisibility(View.GONE);
                    }

                    // Show cashout dialog
                    showCashoutDialog();

                    // Example: coin "1,200" and default_referrer_coin "1,000" parse to 1200 and
                    // 1000, so the invitation data is sent, flagged by whether enable_referral is
                    // 1. enable_referral is copied from the profile only while it is unset (-1),
                    // so the first stored value wins. A ParseException silently skips the whole
                    // block.
                    try {
                        String coinStr = profileResponse.profile.coin;
                        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.UK);
                        int coin = 0;
                        int defaultRefCoin = 0;
                        coin = numberFormat.parse(coinStr).intValue();
                        defaultRefCoin = numberFormat.parse(profileResponse.profile.default_referrer_coin).intValue();

                        if(prefs.getInt("enable_referral",-1)<0 && profileResponse.profile.enable_referral_sdk != null) {
                            prefs.putInt("enable_referral", profileResponse.profile.enable_referral_sdk.intValue());
                        }

                        if (coin >= defaultRefCoin) {

                            // Send invitation receiver to ads provider
                            Ad.sendInvitationData(this, prefs.getInt("enable_referral",-1)==1);

                        }
                    } catch (ParseException e) {
                    }

                    updateProfile(profileResponse);

                    // Load fragments that require profile
                    if (pagerAdapter != null) {
                        // Fragments the pager has created so far get their data now that a profile
                        // exists: web view tabs load if they have not, and earn tabs refresh their
                        // offers.
                        SparseArray<Fragment> fragments = pagerAdapter.getRegisteredFragments();
                        for (int i = 0, k = fragments.size(); i < k; i++) {
                            Object fragment = fragments.valueAt(i);

                            if (fragment instanceof ExtendWebViewFragment) {
                                ExtendWebViewFragment f = (ExtendWebViewFragment)fragment;
                                f.loadIfNeeded();
                            } else if (fragment instanceof EarnTabFragment) {
                                EarnTabFragment f = (EarnTabFragment) fragment;
                                f.refreshOffers(this);
                            }

                        }
                    }

                    //-- Process "pending" tab name if any
                    String memberId = String.valueOf(profileResponse.profile.uid);

                    // Two steps: the name becomes a code, then the code picks the action. Example:
                    // offer gives 5, which opens the earn tab like earn (4); gigs gives 11, which
                    // opens earn and then GigsActivity. Unknown names give -1 and do nothing, and
                    // the name is cleared in every case.
                    if (pendingTabName != null && !pendingTabName.isEmpty()) {
                        int tabCode = -1;

                        switch (pendingTabName) {
                            case "cashback":
                                tabCode = 2;
                                break;

                            case "redeem":
                                tabCode = 0;
                                break;

                            case "play":
                                tabCode = 3;
                                break;

                            case "invite":
                                tabCode = 1;
                                break;

                            case "earn":
                                tabCode = 4;
                                break;

                            case "gigs":
                                tabCode = 11;
                                break;

                            case "offer":
                                tabCode = 5;
                                break;

                            case "draws":
                                tabCode = 6;
                                break;

                            case "history":
                                tabCode = 8;
                                break;
                            case "winners":
                                tabCode = 7;
                                break;

                            case "community":
                                tabCode = 9;
                                break;

                            case "video":
                                tabCode = 13;
                                break;

                            case "luckyDraw":
                                tabCode = 12;
                                break;

                            case "faq":
                                tabCode = 10;
                                break;

                            case "adscendmedia":
                                tabCode = 15;
                                break;

                            case "peanutlabs":
                                tabCode = 16;
                                break;

                            case "trialpay":
                                tabCode = 14;
                                break;
                        }

                        switch (tabCode) {
                            case -1:
                                break;

                            case 0:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("redeem"));
                                break;

                            case 1:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("invite"));
                                break;

                            case 2:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("cashback"));
                                break;
                            case 3:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("play"));
                                break;

                            // The AdscendMedia and PeanutLabs walls (codes 15 and 16) open for the
                            // member id taken from the freshly loaded profile, without changing
                            // tab.
                            case 15:
                                //Adscend open
                                ThirdPartyOfferwall.showAdscendMediaOfferWall(ProfileActivity.this, memberId);
                                break;

                            case 16:
                                //Peanut Labs open
                                ThirdPartyOfferwall.showPeanutLabsOfferWall(this, memberId);
                                break;

                            case 4:
                            case 5:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("earn"));
                                break;

                            case 6:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("draws"));
                                break;

                            case 7:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("winners"));
                                break;

                            case 8:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("history"));
                                break;

                            case 9:
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("community"));
                                break;

                            case 10:
                                openFaq();
                                break;

                            case 11: //gigs
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("earn"));
                                Intent i = new Intent(this, GigsActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                break;
                            case 12: //lucky draw
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("redeem"));

                                Intent luckyDrawIntent = new Intent(this, LuckyDrawActivity.class);
                                luckyDrawIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(luckyDrawIntent);
                                break;

                            // The passive video opens 500 ms after the switch to the earn tab. It
                            // uses a new Handler, not the handler field, so onDestroy does not
                            // cancel it.
                            case 13: //Video
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("earn"));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openPassiveVideo();
                                    }
                                }, 500);
                                break;

                            // Posted on the handler field, so onDestroy removes it if the activity
                            // is destroyed within the two seconds.
                            case 14: //TrialPay Offerwall
                                // Short delay before opening the offer wall
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ThirdPartyOfferwall.showTrialPayOfferWall();
                                    }
                                }, 2000);
                                break;
                        }

                        pendingTabName = null;
                    }

                    // Under Config.IS_MOOLUCK, a user who has never redeemed a ticket sees the
                    // purchase bonus dialog while the dialog_ticket_purchase_bonus preference is
                    // false; this activity only reads that preference.
                    if (Config.IS_MOOLUCK) {
                        if (!profileResponse.profile.redeem_ticket_before && prefs != null && !prefs.getBoolean("dialog_ticket_purchase_bonus", false)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_type", "dialog_ticket_purchase_bonus");
                            MooDialog.newInstance(this, args).show(getSupportFragmentManager(), "dialog_ticket_purchase_bonus");
                        }
                    }
                }

                // Runs whether the load succeeded or not, so the spinner always stops once the
                // profile task finishes.
                coinProgressBar.setVisibility(View.GONE);

            }
            break;

            // A successful notice runs, in order: emulator check, uninstall check, the one-time
            // tab setup, the first-load default tab, then reloadProfile. The two early returns
            // leave the profile unloaded. A null notice skips the checks and reloads the profile
            // anyway.
            case "profile_backend.get_notice": {
                if (result.isSuccess()) {
                    // Load configs
                    noticeResponse = (NoticeResponse)result.getData();

                    if (noticeResponse != null) {
                        // On an emulator the dialog shows. Unless the notice allows emulators,
                        // this returns before reloadProfile, so the profile is never loaded
                        // behind the dialog.
                        if (EmulatorUtil.isEmulator(getApplicationContext())) {
                            showEmulatorDialog(noticeResponse);
                            if (!noticeResponse.allow_emulator) {
                                return;
                            }
                        }

                        // Only the first listed package that is installed gets an uninstall
                        // dialog. The method then returns, so the profile is not loaded on this
                        // pass; the next resume fetches the notice and checks again.
                        if (noticeResponse.uninstall != null) {
                            for (String packageName : noticeResponse.uninstall) {
                                if (Utils.isAppInstalled(packageName)) {
                                    Update.showUninstallDialog(this, packageName);
                                    return;
                                }
                            }
                        }

                        if (!tabsInitialized) {
                            tabsInitialized = true;

                            // Users not flagged as police get the help icon as the home button,
                            // which onOptionsItemSelected maps to the FAQ; the menu is then
                            // rebuilt.
                            if (!noticeResponse.is_police) {
                                ActionBar actionBar = getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setTitle(null);
                                    actionBar.setHomeAsUpIndicator(R.drawable.ic_help);
                                    actionBar.setDisplayShowTitleEnabled(true);
                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                }
                                invalidateOptionsMenu();
                            }

                            // refreshTabs can change the set of tabs, so the equal-width layout
                            // and the custom tab views are applied again to the new tab views.
                            pagerAdapter.refreshTabs();
                            tabLayout.post(new Runnable() {
                                @Override
                                public void run(){
                                    //change tablayout to full screen width
                                    ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                                    int           tabsCount          = tabLayout.getTabCount();
                                    for (int      j                  = 0; j < tabsCount; j++) {
                                        View tab = tabStrip.getChildAt(j);
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                                        layoutParams.weight = 1;
                                        tab.setLayoutParams(layoutParams);
                                    }
                                }
                            });
                            pagerAdapter.setupTabViews(tabLayout);
                        }

                        // Runs on the first successful notice only; each build flag picks its
                        // default start tab, and the IS_MOOJOY build also switches the coin icon
                        // to the gem image.
                        if (firstLoad) {
                            firstLoad = false;
                            if (Config.IS_MOOJOY) {
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("play"));
                                App.getImageLoader().load(R.drawable.img_gem_display).into(coinIcon);

                            } else if (Config.IS_MOOBUCKS) {
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("shop"));

                            } else if (Config.IS_MOOLUCK) {
                                viewPager.setCurrentItem(pagerAdapter.getTabPosition("draws"));
                            }
                        }
                    }

                    // Load profile
                    reloadProfile();
                } else {
                    // Show retry snack bar
                    Snackbar.make(container, result.getMessage(), Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    worker.execute("profile_backend.get_notice", null, ProfileActivity.this);
                                }
                            })
                            .show();
                }
            }
            break;

            case "login_backend.logout": {

                // On success the lock screen stops first. logout then runs 2 seconds later
                // through the handler field, and onDestroy cancels it if it runs first.
                if (result.isSuccess()) {
                    // Stop lock screen
                    AdLauncher.stop(this);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logout();
                        }
                    }, 2000);
                } else {
                    // Within this branch result.isSuccess() is false, so the snackbar shows
                    // logout_error and setProfileState receives true.
                    dismissProgress();
                    Utils.showSnackbarOnView(ResourcesUtil.getString(result.isSuccess() ? R.string.logout_success : R.string.logout_error), container);

                    ProfileBackend.setProfileState(!result.isSuccess());
                }
            }
            break;
        }
    }

    @Override
    public void onProgress(int progress, int total, boolean isMigrate) {
    }

    /**
     * Only the first ad is shown. Slide-up binds it and, when finished, adds a 50 dp bottom margin
     * to the pager so the ad does not cover content. Ten seconds later slide-down starts, resets
     * the margin at its start and hides the ad at its end. nativeAdLoading is cleared even for an
     * empty or null array, which permits the next request.
     */
    @Override
    public void onAdsLoaded(final NativeAd[] ads) {
        if (ads != null && ads.length > 0) {

            // Load animation
            final Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            final Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)viewPager.getLayoutParams();
                    marginParams.setMargins(0, 0, 0, 0);
                    viewPager.setLayoutParams(marginParams);
                    viewPager.requestLayout();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    adContainer.setVisibility(View.VISIBLE);

                    // Bind native ad
                    NativeAd ad = ads[0];

                    NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);

                    if (adTitle != null) {
                        adTitle.setText(ad.getAdTitle());
                    }

                    if (adSubtitle != null) {
                        adSubtitle.setText(ad.getAdSubtitle());
                    }

                    if (adCallToAction != null) {
                        adCallToAction.setText(ad.getAdCallToAction());
                        ad.registerViewForInteraction(adCallToAction);
                    }

                    if (adChoicesContainer != null) {
                        adChoicesContainer.addView(new AdChoicesView(getApplicationContext(), ad, true));
                    }

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Update list view margin
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)viewPager.getLayoutParams();
                    marginParams.setMargins(0, 0, 0, Utils.dpToPx(50));
                    viewPager.setLayoutParams(marginParams);
                    viewPager.requestLayout();

                    // Hide native ad after 10 seconds
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                adContainer.startAnimation(slideDown);
                            }
                        }
                    }, 10000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            adContainer.startAnimation(slideUp);
        }
        nativeAdLoading = false;

    }

    /**
     * Hides the ad slot and permits a new request on the next profile load.
     */
    @Override
    public void onAdError() {
        adContainer.setVisibility(View.GONE);
        nativeAdLoading = false;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tapping the coin icon or the VIP label opens the debug dialog; tapping the points
            // text opens YoutubeActivity.
            case R.id.coin:
            case R.id.vip:
                DebugDialog.newInstance(null).show(getSupportFragmentManager(), "debug");
                break;

            case R.id.profile_point:
                Intent intent = new Intent(this, YoutubeActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Hiding the badge of the tab just opened also stores its next reminder time. The icon then
     * switches: the gem image on play and invite under Config.IS_MOOJOY, and otherwise the VIP
     * label or the completed coin image. updateProfile runs again so the label switches between
     * gems and coins for the new tab.
     */
    @Override
    public void onPageSelected(int position) {
        updateTabBadge(position, false, null);

        if (pagerAdapter != null && (position == pagerAdapter.getTabPosition("play")
                || position == pagerAdapter.getTabPosition("invite"))
                && Config.IS_MOOJOY) {
            if (coinIcon != null && vipLabel != null) {
                coinIcon.setVisibility(View.VISIBLE);
                vipLabel.setVisibility(View.GONE);
                App.getImageLoader().load(R.drawable.img_gem_display).into(coinIcon);

            }
        } else {
            if (coinIcon != null && vipLabel != null) {
                if(profileResponse != null && profileResponse.profile != null && profileResponse.profile.is_vip){
                    coinIcon.setVisibility(View.GONE);
                    vipLabel.setVisibility(View.VISIBLE);
                }else {
                    coinIcon.setVisibility(View.VISIBLE);
                    vipLabel.setVisibility(View.GONE);
                    App.getImageLoader().load(R.drawable.img_coin_completed).into(coinIcon);
                }
            }
        }
        updateProfile(profileResponse);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A successful update check shows its prompt now unless the activity is paused or a cashback
     * URL is set. In those cases the prompt's arguments are saved for onDismissed. An unsuccessful
     * check does nothing.
     */
    @Override
    public void onResult(boolean success, boolean isMigrate, boolean openUpdate) {
        if (success && cashbackUrl == null && !paused) {
            Update.showUpdatePrompt(this, noticeResponse, isMigrate, openUpdate, this);
        } else if (success) {
            // pendingMigrate and pendingOpenUpdate keep isMigrate and openUpdate. onDismissed
            // passes them in the same positions as the direct showUpdatePrompt call above, so the
            // order has to be kept if either side changes.
            pendingMigrate = isMigrate;
            pendingOpenUpdate = openUpdate;
            pendingUpdate = true;
        }
    }

    @Override
    public void onDone() {
        finish();
    }

    /**
     * Called by the play tab fragment; the same path as the profile_receiver broadcast.
     */
    @Override
    public void refresh() {
        reloadProfile();
    }

    /**
     * Collapses the search field and opens the cashback search page with the query. The pager is
     * moved to position 1 by index, not by tab name. Returning true tells SearchView the submit
     * was handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        MenuItemCompat.collapseActionView(searchMenuItem);

        Intent i = new Intent(this, WebviewActivity.class);
        i.putExtra("webview.type.page", "cashback_page");
        i.putExtra("query", query);
        startActivity(i);
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        return true;
    }

    /**
     * Returning false leaves typing to SearchView's default handling; nothing is searched until
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    //-- Dialog handle ------------------------------------------------------------------------------
    @Override
    public void onConfirm(String mode) {
        // Process ui
        switch (mode) {
            // Shares a freshly loaded cached profile, not the field, which the local variable
            // hides here. When the profile has an invite code and a cashback URL is set, that URL
            // replaces invite_url before sharing.
            case "dialog_cashout":
                ProfileResponse profileResponse = ProfileBackend.loadProfile();
                if (profileResponse != null && profileResponse.profile.invite_code != null && cashbackUrl != null) {
                    profileResponse.profile.invite_url = cashbackUrl;
                }
                Utils.shareProfile(this, profileResponse);
                break;
        }
    }

    /**
     * Runs for MooDialog dismissals. It clears the cashback_url preference, but the cashbackUrl
     * field keeps its value until onResume or showCashoutDialog reload it from prefs.
     */
    @Override
    public void onDismissed() {
        prefs.putString("cashback_url", null);
        // Shows an update prompt that onResult deferred, only once, with the isMigrate and openUpdate
        // values saved there.
        if (pendingUpdate) {
            pendingUpdate = false;
            Update.showUpdatePrompt(this, noticeResponse, pendingMigrate, pendingOpenUpdate, this);
        }
    }

    /**
     * Only stored; the next reloadProfile sends it, and loads already running are not repeated.
     */
    @Override
    public void onTokenReceived(String accessToken) {
        // Store access token
        fbAccessToken = accessToken;

    }

    /**
     * Registration runs only when INTERCOM_REGISTERED is false, and the flag is set after the
     * AsyncTask finishes. The attribute update after it runs on every call, even while
     * registration is still running. A coin string that fails to parse skips both the update and
     * the redeem event.
     */
    @SuppressLint("StaticFieldLeak")
    private void registerIntercomUser(final Profile profile) {
        if (prefs != null) {
            intercomRegistered = prefs.getBoolean("INTERCOM_REGISTERED", false);
        }

        if (!intercomRegistered) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    onRegistered(aVoid);
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    // Runs on the AsyncTask worker thread; it registers the user by uid with name
                    // and email, and returns null because no result is needed.
                    return registerUser(voids);
                }

                protected Void registerUser(Void... voids) {
                    UserAttributes userAttributes = new UserAttributes.Builder()
                            .withName(profile.u_name)
                            .withEmail(profile.u_mail)
                            .build();

                    Intercom.client().registerIdentifiedUser(new Registration().withUserId(String.valueOf(profile.uid)).withUserAttributes(userAttributes));

                    return null;
                }

                // Runs on the main thread after registration; the flag is saved only when prefs
                // exists, so without it registration is tried again on the next profile load.
                protected void onRegistered(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (prefs != null) {
                        prefs.putBoolean("INTERCOM_REGISTERED", true);
                        intercomRegistered = true;
                    }

                }
            }.execute(new Void[]{null, null, null});
        }

        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.UK);

            String profileUrl = Config.isStagingServer() ? "http://www.admin-staging.example/panel/?ty=profile&mid=" : "http://www.admin.example/panel/?ty=profile&mid=";

            // Coins are sent as a number parsed with UK grouping, for example "2,300" gives 2300.
            // An empty geo falls back to the device country code. Missing stats send empty
            // strings. The profile link is the selected base followed by uid and sid.
            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withCustomAttribute("package", Utils.getPackageName())
                    .withCustomAttribute("coins", numberFormat.parse(profile.coin).intValue())
                    .withCustomAttribute("language", Utils.getLanguageCode())
                    .withCustomAttribute("gems", profile.gems)
                    .withCustomAttribute("profile", profileUrl + profile.uid + "&sid=" + profile.sid)
                    .withCustomAttribute("location", profile.geo.isEmpty() ? Utils.getCountryCode() : profile.geo)
                    .withCustomAttribute("impressions", profile.stats != null ? profile.stats.impression : "")
                    .withCustomAttribute("clicks", profile.stats != null ? profile.stats.click : "")
                    .withCustomAttribute("register_at", profile.joined)
                    .withCustomAttribute("player_id", playerId)
                    .withEmail(profile.u_mail)
                    .build();
            Intercom.client().updateUser(userAttributes);

            // The event goes out two seconds after the attribute update and then clears the static
            // attributes, so a stored redeem is logged once.
            if (redeemEventAttributes != null) {
                intercomHandler = new Handler(Looper.getMainLooper());

                intercomRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intercom.client().logEvent("redeem", redeemEventAttributes);

                        redeemEventAttributes = null;
                    }
                };

                intercomHandler.postDelayed(intercomRunnable, 2000);
            }
        } catch (ParseException e) {

        }
    }

    /**
     * Any exception is swallowed; if it is thrown before the preference write, the registration
     * flag stays as it was.
     */
    private void logoutIntercom() {
        try {
            Intercom.client().logout();
            prefs.putBoolean("INTERCOM_REGISTERED", false);
            intercomRegistered = false;
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * RETRY_TRACKING records whether the last tracking attempt failed: cleared on completion, set
     * on error.
     */
    @Override
    public void onTorvitoComplete(String trackingUrl) {
        prefs.putBoolean("RETRY_TRACKING", false);
    }

    @Override
    public void onTorvitoError(String error) {
        // The error is reported with the member uid, or 0 when no profile is loaded yet.
        Analytics.trackWebEvent("Referral", "tracking url", "member:" + (profileResponse != null ? profileResponse.profile.uid : 0) + ", error:" + error);
        prefs.putBoolean("RETRY_TRACKING", true);
    }

    /**
     * Queues the history fetch and a full profile reload; the two tasks are queued one after the
     * other without waiting for each other.
     */
    @Override
    public void refreshHistory() {
        if (worker != null) {
            worker.execute("profile_backend.get_history_profile", null, this);

            refresh();
        }
    }

    /**
     * Sets the hint when the search field gains focus, and collapses the search item as soon as it
     * loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            searchView.setQueryHint(getString(R.string.search));
        } else {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    /**
     * Needs a loaded notice. It configures the locker from the notice and profile, then uses the
     * same locked rule as onBackPressed. When locked, the lock screen is disabled, and the prompt
     * appears only in the two locker builds, the opposite of onBackPressed. When not locked but
     * enabled and not running, it is started. It also starts a native ad load unless one is
     * already in progress.
     */
    private void setupLockScreen() {
        if (getApplicationContext() != null && noticeResponse != null) {
            lockScreen = App.getLockerManager();
            lockScreen.setAllowAppPriority(noticeResponse.allow_lockscreen_app_priority);
            lockScreen.setDebugMode(false);
            lockScreen.setStagingServer(Config.isStagingServer());
            lockScreen.setAppPriority(noticeResponse.lockscreen_app_priority);
            lockScreen.setUserId(ProfileBackend.getUid());
            lockScreen.setNotice(App.getGson().toJson(NoticeBackend.getCachedNotice()));
            lockScreen.setUserAgent(Http.getUserAgent());
            lockScreen.setAnalyticsId(Config.getAnalyticsId());
            lockScreen.setEnabled(true);

            //Start lockscreen as default
            if (prefs == null) {
                prefs = new SharedPreferencesUtil(this);
            }

            boolean isLockScreenEnabled = prefs.getBoolean("setting_enable_lockscreen", false);
            boolean lockScreenRunning = AdLauncher.isRunning(this);
            boolean locked = (lockScreenRunning && AdLauncher.isRestricted(this, false)) || (!isLockScreenEnabled && AdLauncher.isRestricted(this, false));
            if (locked) {
                disableLockScreen();
                if (Config.IS_LAZYJOY_LOCKER || Config.IS_LAZYBUCKS_LOCKER) {
                    AdLauncher.showLockscreenPrompt(this, false);
                }
            } else if (isLockScreenEnabled && !AdLauncher.isRunning(this)) {
                enableLockScreen();
                AdLauncher.start(this);
            }

            if (!nativeAdLoading) {
                nativeAdLoading = true;
                if (Config.facebookPageId != null && !Config.facebookPageId.isEmpty()) {
                    lockScreen.setFacebookPageId(Config.facebookPageId);
                }
                Ad.loadNativeAds(getApplicationContext(), this);
            }

        }
    }

    /**
     * Not cancelable; both buttons finish the activity after opening the Facebook page or the
     * support email. The isFinishing check and the static reference keep it from opening on a
     * closing activity or twice at once.
     */
    private void showShutdownDialog(final Activity activity, boolean isRewardedAd) {
        if (!activity.isFinishing()) {
            if (shutdownDialog != null && shutdownDialog.isShowing()) {
                return;
            }

            shutdownDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog))
                    .setCancelable(false)
                    .setTitle(R.string.sorry)
                    .setMessage(R.string.dialog_shutdown_message)
                    .setPositiveButton(R.string.facebook, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.openFacebookPage(activity, Config.getFacebookSdkId());

                            activity.finish();
                        }
                    })
                    .setNegativeButton(R.string.email, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Mail to admin
                            Utils.sendSupportEmail(activity);

                            activity.finish();
                        }
                    })
                    .create();

            shutdownDialog.show();


        }
    }

    @Override
    public void onExitRequested() {
        finish();
    }

    /**
     * Called only under Config.IS_MOOJOY after a successful profile load. The viedo_watched_left
     * preference defaults to the notice's video limit. For example, a limit of 5 and no stored
     * value gives 5 > 0, so videos load. MoPub is initialized once per instance, forcing GDPR
     * after initialization. MoPub.onCreate, the video load and the Fyber start repeat on every
     * call.
     */
    private void loadRewardedVideos() {

        // Only while video views are left
        if (noticeResponse != null && profileResponse != null && prefs.getInt("viedo_watched_left", noticeResponse.video.limit) > 0) {

            // Load Mopub
            if (noticeResponse.mopub_video != null && noticeResponse.mopub_video.enable) {

                if (!rewardedVideoInitialized) {
                    List<String> networkToInit = new ArrayList<>();
                    networkToInit.add(AdColonyRewardedVideo.class.getName());
                    networkToInit.add(AppLovinRewardedVideo.class.getName());
                    SdkConfiguration config = new SdkConfiguration.Builder(Config.adKey).withNetworksToInit(networkToInit).build();

                    MoPub.initializeSdk(this, config, new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            Logger.info("onInitializationFinished");
                            final PersonalInfoManager personalInformationManager =
                                    MoPub.getPersonalInformationManager();
                            if (personalInformationManager != null) {
                                                personalInformationManager.forceGdprApplies();
                            }
                        }
                    });
                    rewardedVideoInitialized = true;
                }
                MoPub.onCreate(this);
                Ad.loadMopubVideo(this, noticeResponse.mopub_video, null);

            }

            if (noticeResponse.fyber_video != null && noticeResponse.fyber_video.enable) {


                Fyber
                        .with(Config.dbmId, this)
                        .withUserId(String.valueOf(profileResponse.profile.uid))
                        .withSecurityToken(Config.dbmSecret)
                        .start();

                Ad.loadFyberOffers(this, null);

            }

        }
    }


    /**
     * Looks up the tab position by name; showing a badge stores the uuid in the badge view's tag,
     * and that uuid is later used as the preference key.
     */
    public void setTabBadge(String currentTabName, boolean show, String uuid) {
        int position = pagerAdapter.getTabPosition(currentTabName);
        updateTabBadge(position, show, uuid);
    }

    /**
     * Hiding acts only on a visible badge that has a uuid tag. It stores the next Tuesday 10:00 in
     * milliseconds under that uuid. Example: Thursday moves forward five days to Tuesday 10:00.
     * Tuesday 09:00 stays on the same day. Tuesday 11:00 passes 10:00, so seven days are added.
     * Tabs without a custom view or badge container return early.
     */
    private void updateTabBadge(int currentTabPosition, boolean show, String uuid) {
        TabLayout.Tab tab = tabLayout.getTabAt(currentTabPosition);
        if (tab == null || tab.getCustomView() == null) {
            return;
        }

        View badgeCotainer = tab.getCustomView().findViewById(R.id.badgeCotainer);
        if (badgeCotainer == null) {
            return;
        }
        if (show) {
            badgeCotainer.setVisibility(View.VISIBLE); //show
            badgeCotainer.setTag(uuid);

        } else {
            if (badgeCotainer.getVisibility() == View.VISIBLE && badgeCotainer.getTag() != null) {
                badgeCotainer.setVisibility(View.GONE); //hide

                // Next Tuesday 10:00
                Calendar nextTuesday = Utils.secondsToCalendar(Utils.getCurrentSeconds());
                while (nextTuesday.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
                    nextTuesday.add(Calendar.DATE, 1);
                }
                nextTuesday.set(Calendar.HOUR_OF_DAY, 10);
                nextTuesday.set(Calendar.MINUTE, 0);
                nextTuesday.set(Calendar.SECOND, 0);

                if(nextTuesday.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {

                    Calendar current = Utils.secondsToCalendar(Utils.getCurrentSeconds());
                    if(current.after(nextTuesday)) {
                        nextTuesday.add(Calendar.DATE, 7);
                    }
                }

                if (prefs == null) {
                    prefs = new SharedPreferencesUtil(getApplicationContext());
                }

                prefs.putLong((String) badgeCotainer.getTag(), nextTuesday.getTimeInMillis());
            }
        }
    }

    /**
     * The stored value is in seconds. Example: a timestamp of Monday 12:00 plus 432000 seconds
     * gives Saturday 12:00, and from that moment the method returns true.
     */
    private boolean isInvitePromotionExpired() {
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(getApplicationContext());
        }

        // Calculate timestamp
        long timestamp = prefs.getLong("pref_promotion_invite_timestamp", 0);
        Calendar inviteCalendar = Utils.secondsToCalendar(timestamp);

        // Five days after the invite timestamp
        inviteCalendar.add(Calendar.SECOND, 432000);

        return Calendar.getInstance().after(inviteCalendar);
    }

    /**
     * Only saves the setting; setupLockScreen starts AdLauncher itself right after calling this.
     */
    @Override
    public void enableLockScreen() {
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(this);
        }
        prefs.putBoolean("setting_enable_lockscreen", true);
    }

    /**
     * Saves the setting as off and stops AdLauncher at once, so the lock screen ends even when
     * setupLockScreen or onBackPressed found it running.
     */
    @Override
    public void disableLockScreen() {
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(this);
        }
        prefs.putBoolean("setting_enable_lockscreen", false);
        AdLauncher.stop(this);
    }
}
