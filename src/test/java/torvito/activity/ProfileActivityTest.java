package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.ServerRule.await;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.moo.joy.cronus.R;

import io.intercom.android.sdk.Intercom;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import torvito.ServerRule;
import torvito.backend.ProfileBackend;
import torvito.core.Config;
import torvito.dialog.DebugDialog;
import torvito.dialog.MooDialog;
import torvito.fragment.RedeemWebViewFragment;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

/** The main screen after sign-in, its search, settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static final List<ActivityController<ProfileActivity>> screens = new ArrayList<>();

    @After
    public void noLockerBuild() {
        Config.IS_LAZYBUCKS_LOCKER = false;
        closeScreens();
    }

    /** Starts the main screen; closeScreens() destroys it after the test, as leaving it would. */
    public static ProfileActivity start(Intent intent) {
        // On a device the first WebView does this; Robolectric's shadow WebView does not.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    public static void closeScreens() {
        for (ActivityController<ProfileActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Opens the main screen as the member with this social id, once its profile has loaded. */
    static ProfileActivity open(ServerRule server, String sid, Intent intent) throws Exception {
        server.signIn(sid);
        final ProfileActivity activity = start(intent);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.profile_coin_progress_bar).getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    private static String[] titles(ProfileActivity activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        }
        return titles;
    }

    /** A VIP member sees coins, the VIP label (its tap: debug dialog) and the earn app's tabs; the page extra picks the tab. */
    @Test
    public void headerTabsAndRequestedTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("profile.viewpager.page", "community");
        final ProfileActivity activity = open(server, "100002", intent);

        assertEquals("[Redeem, Play, Earn, Invite, Community]", Arrays.toString(titles(activity)));
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("800", ((TextView) activity.findViewById(R.id.profile_point)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip).getVisibility());
        // Ben is an Intercom member: the app registers him with Intercom.
        assertEquals("1002", Intercom.client().getUserId());

        // The redeem tab's page credits him; the next profile load logs the redeem event and shows the server's balance.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof RedeemWebViewFragment) {
                WebviewActivityTest.loaded(tab.getView()).getWebViewClient()
                        .onPageFinished((WebView) tab.getView().findViewById(R.id.web), "http://app.portal.example/redeem/?cty=paypal");
                WebviewActivityTest.answer(tab.getView(), "{\"credits\":2.5,\"coins\":780,\"gems\":6,\"redeem\":false}");
            }
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("profile_receiver"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return Intercom.client().getLoggedEvents().toString().contains("redeem {")
                        && "800".equals(((TextView) activity.findViewById(R.id.profile_point)).getText().toString());
            }
        });

        // Tapping the VIP label opens the debug dialog.
        activity.findViewById(R.id.vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("debug") instanceof DebugDialog);
    }

    /** On an emulator the notice allows, the profile loads behind the emulator dialog; a shutdown notice shows its dialog. */
    @Test
    public void emulatorAndShutdownDialogs() throws Exception {
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:9/PSR1/1:userdebug/test-keys");
        server.state().notice.addProperty("shutdown", true);
        final ProfileActivity activity = open(server, "100001", null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> messages = new ArrayList<>();
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    TextView message = (TextView) dialog.findViewById(android.R.id.message);
                    messages.add(dialog.isShowing() && message != null ? message.getText().toString() : "");
                }
                return messages.contains(activity.getString(R.string.dialog_shutdown_message))
                        && messages.contains(String.format(activity.getString(R.string.emulator_dialog_message), Utils.getAppLabel()));
            }
        });
    }

    /** The cashout dialog a push left shares the push's link. */
    @Test
    public void cashoutDialogSharesThePushLink() throws Exception {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        prefs.putString("cashback_image", "http://img.example/cashout.png");
        prefs.putString("cashback_url", "http://share.example/?ref=ANA100");
        ProfileActivity activity = open(server, "100001", null);
        shadowOf(Looper.getMainLooper()).idle();

        ((MooDialog) activity.getSupportFragmentManager().findFragmentByTag("cashout_proof_dialog"))
                .getDialog().findViewById(R.id.positive_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        String text = ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("http://share.example/?ref=ANA100"));
    }

    /** A native ad handed to the Audience Network stand-in shows in the header. */
    @Test
    public void nativeAdShowsInTheHeader() throws Exception {
        NativeAdsManager.setTestAds(new NativeAd("ad1", "Star Quest", "A puzzle game", "Install", null, "http://ads.example/c"));
        final ProfileActivity activity = open(server, "100001", null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return activity.findViewById(R.id.fb_native_ad).getVisibility() == View.VISIBLE;
            }
        });
        View header = activity.findViewById(R.id.fb_native_ad);
        assertEquals("Star Quest", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("Install", ((TextView) header.findViewById(R.id.cta)).getText().toString());
    }

    /** In the locker build the main screen's search opens the cashback page for the query. */
    @Test
    public void searchOpensCashbackPage() throws Exception {
        Config.IS_LAZYBUCKS_LOCKER = true;
        ProfileActivity activity = open(server, "100001", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.search);
        assertTrue(item.isVisible());
        ((SearchView) item.getActionView()).setQuery("shoes", true);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cashback_page", next.getStringExtra("webview.type.page"));
        assertEquals("shoes", next.getStringExtra("query"));
    }

    /** Settings -> logout ends the session and returns to the launcher with the profile cleared. */
    @Test
    public void settingsLogoutReturnsToLogin() throws Exception {
        final ProfileActivity activity = open(server, "100001", null);
        assertTrue(ProfileBackend.hasProfile());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        assertTrue(settings.isFinishing());

        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && started.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    next[0] = started;
                }
                return next[0] != null;
            }
        });
        assertFalse(ProfileBackend.hasProfile());
    }
}
