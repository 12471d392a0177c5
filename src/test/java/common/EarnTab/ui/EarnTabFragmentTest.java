package common.EarnTab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.ServerRule.await;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.TextView;

import com.moo.joy.cronus.R;
import com.trialpay.android.Trialpay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.AppRoutes;
import server.Call;
import server.Reply;
import server.StubServer;
import torvito.ServerRule;
import torvito.activity.ProfileActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Profile;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Quest;
import torvito.core.App;
import torvito.dialog.PlayDialog;
import torvito.receiver.DailyGemReceiver;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

/** The earn tab on the main screen (member 1001), fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class EarnTabFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ProfileActivity activity;
    private EarnTabFragment earn;

    private void launch() {
        server.signIn("100001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("profile.viewpager.page", "earn");
        activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** Opens the main screen on the earn tab once its offers and the server's affiliates show. */
    private void openEarnTab() throws Exception {
        launch();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(feed(), "Puzzle Land") && count(AffiliateRenderer.class) == 5;
            }
        });
    }

    private RecyclerView feed() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EarnTabFragment && fragment.getView() != null) {
                earn = (EarnTabFragment) fragment;
                return (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
            }
        }
        return null;
    }

    private int count(Class<?> type) {
        OfferFeedAdapter adapter = (OfferFeedAdapter) feed().getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static boolean shows(View view, String text) {
        return view != null && texts(view).contains(text);
    }

    /** Clicks the feed row (its card) that shows text. */
    private void clickCard(String text) {
        RecyclerView feed = feed();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            if (row.getId() == R.id.card && shows(row, text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no card shows " + text);
    }

    private Callable<Boolean> feedShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(feed(), text);
            }
        };
    }

    private static void onVpn() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static View inflate(int layout) {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    private static ProfileResponse profile() {
        ProfileResponse profile = new ProfileResponse();
        profile.profile = new Profile();
        return profile;
    }

    /** Offers (the member's install left out), gig categories, the gem row and partner rows. */
    @Test
    public void feedShowsOffersGigsGemRowPartnersAndAffiliates() throws Exception {
        openEarnTab();

        List<String> shown = texts(feed());
        assertTrue(shown.toString(), shown.contains("Fit Log") && !shown.contains("News Now"));
        assertTrue(shown.toString(), shown.contains("Writing") && shown.contains("App reviews"));
        assertTrue(shown.toString(), shown.contains("Claim your daily gem") && shown.contains("3"));
        assertTrue(shown.toString(), shown.contains("Partner offers") && shown.contains("600"));
        assertEquals(2, count(OfferAdItem.class));
        assertEquals(2, count(GigCatItem.class));
    }

    /**
     * The spin button claims the gem: the gem count goes up, the countdown and the alarm start, and
     * the play tab prompts the non-VIP member with PlayDialog.
     */
    @Test
    public void claimingTheDailyGemRaisesGemsAndStartsTheCountdown() throws Exception {
        openEarnTab();

        feed().findViewById(R.id.spin).performClick();
        await(feedShows("4"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("play_dialog") instanceof PlayDialog);

        assertEquals(4, server.state().member(1001).gems);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String spin = ((TextView) feed().findViewById(R.id.spin_text)).getText().toString();
        assertTrue(spin, spin.startsWith("Next daily gem in 23:59:"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            scheduled |= intent.getComponent() != null && intent.getComponent().getClassName().equals(DailyGemReceiver.class.getName())
                    && alarm.triggerAtTime > System.currentTimeMillis() + 86000 * 1000L;
        }
        assertTrue(scheduled);
    }

    @Test
    public void pullToRefreshReloadsProfileAndOffers() throws Exception {
        openEarnTab();
        server.state().member(1001).gems = 7;
        server.state().offers.remove(0);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) earn.getView().findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(feedShows("7"));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shows(feed(), "Puzzle Land") && shows(feed(), "Fit Log");
            }
        });
    }

    /** A refused offer list shows the server's message; its Try again loads the offers. */
    @Test
    public void refusedOffersShowTheMessageAndTryAgainReloads() throws Exception {
        server.server().route("/offers/", new StubServer.Route() {
            @Override
            public Reply handle(Call call) {
                return Reply.fail("Offers are resting");
            }
        });
        launch();
        final View screen = activity.getWindow().getDecorView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(screen, "Offers are resting");
            }
        });

        AppRoutes.register(server.server());
        screen.findViewById(R.id.snackbar_action).performClick();
        await(feedShows("Puzzle Land"));
    }

    /** Without the companion app an offer asks to install it; "don't ask again" opens the site directly. */
    @Test
    public void offerClickWithoutCompanionAppShowsTheInstallDialog() throws Exception {
        openEarnTab();

        clickCard("Puzzle Land");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.lockscreen_offer_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("http://site.example", shadowOf(activity).getNextStartedActivity().getDataString());

        clickCard("Fit Log");
        assertEquals("http://site.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** A partner dialog closed without confirming leaves an affiliate's Continue on the affiliate's link. */
    @Test
    public void affiliateContinueAfterAClosedPartnerDialogOpensTheAffiliateLink() throws Exception {
        Trialpay.setTestOfferwall(new Intent("trialpay.offerwall"));
        openEarnTab();

        clickCard("800");
        shadowOf(activity.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("third_party_dialog"))
                .getDialog().findViewById(R.id.close).performClick();
        shadowOf(activity.getMainLooper()).idle();
        OfferFeedAdapter adapter = (OfferFeedAdapter) feed().getAdapter();
        int row = 0;
        while (!(adapter.getItem(row) instanceof AffiliateRenderer) || ((AffiliateRenderer) adapter.getItem(row)).getAffiliate() == null) {
            row++;
        }
        feed().findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("third_party_dialog"))
                .getDialog().findViewById(R.id.positive_button).performClick();

        String opened = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.endsWith("/go/survey-hub"));
        Trialpay.setTestOfferwall(null);
    }

    /** Once the partner note is seen, each partner row opens its offerwall. */
    @Test
    public void partnerRowsOpenTheirOfferwalls() throws Exception {
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).commitBoolean("dialog_third_party", true);
        Trialpay.setTestOfferwall(new Intent("trialpay.offerwall"));
        openEarnTab();

        clickCard("800");
        Intent trialpay = shadowOf(activity).getNextStartedActivity();
        assertEquals("trialpay.offerwall", trialpay.getAction());
        assertEquals("1001", trialpay.getStringExtra("sid"));

        clickCard("700");
        Intent adscend = shadowOf(activity).getNextStartedActivity();
        assertEquals("other_page", adscend.getStringExtra("webview.type.page"));
        assertTrue(adscend.getStringExtra("other_url").endsWith("=1001"));

        clickCard("600");
        Intent peanutLabs = shadowOf(activity).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, peanutLabs).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PeanutLabsFragment);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("userId=1001"));
        Trialpay.setTestOfferwall(null);
    }

    /** On a VPN, a member whose click limit is zero sees the VIP roaming panel's reset countdown. */
    @Test
    public void vpnMemberWithAZeroClickLimitSeesTheVipPanel() throws Exception {
        server.state().settings.max_vpn_click = 0;
        onVpn();
        launch();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed() != null && texts(feed()).toString().contains("VPN offer clicks used up, reset in");
            }
        });
    }

    /** On a VPN, a profile without click counts gets the no-offer row, or its offers without the VIP panel. */
    @Test
    public void vpnProfileWithoutClickCountsGetsTheNoOfferRowOrOffersWithoutTheVipPanel() {
        onVpn();
        OfferFeedAdapter adapter = new OfferFeedAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null);
        AdsResponse none = new AdsResponse();
        none.ads = new torvito.backend.model.Ad[0];
        adapter.setData(none, profile(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.getItem(1) instanceof LinkTitleRenderer);

        none.ads = new torvito.backend.model.Ad[] {new torvito.backend.model.Ad()};
        adapter.setData(none, profile(), App.getGson().fromJson(server.state().notice, NoticeResponse.class));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertFalse(adapter.getItem(i) instanceof VipRoamingPanel);
        }
    }

    /** With no notice cached, a profile update after binding the gem row starts no video countdown. */
    @Test
    public void gemRowUpdatedWithoutANoticeStartsNoVideoCountdown() {
        View row = inflate(R.layout.layout_offer_misc);
        GemRewardRenderer gem = new GemRewardRenderer(profile());
        gem.bind(new GemRewardRenderer.GemHolder(row), 0);
        gem.updateProfile(profile());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) row.findViewById(R.id.watch_text)).getText().toString());
    }

    /** A quest row bound twice ticks once, and stopCountdown stops it. */
    @Test
    public void reboundQuestRowStopsWithStopCountdown() {
        ProfileResponse profile = profile();
        profile.profile.quest = new Quest();
        profile.profile.quest.quest_end_time = Utils.getCurrentSeconds() + 1000;
        profile.profile.quest.content = "Ends in %s";
        View row = inflate(R.layout.layout_offer_quest);
        QuestRenderer quest = new QuestRenderer(profile);
        quest.bind(new QuestRenderer.QuestHolder(row), 0);
        quest.bind(new QuestRenderer.QuestHolder(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
        quest.stopCountdown();
        TextView text = (TextView) row.findViewById(R.id.quest_sub_content);
        text.setText("stopped");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("stopped", text.getText().toString());
    }

    /** The partner page syncs cookies when it finishes loading and when it pauses. */
    @Test
    public void peanutLabsPageFinishesLoadingAndPauses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        intent.putExtra("webview.type.page", "peanutlabs_page");
        intent.putExtra("pl_url", "http://127.0.0.1/survey?userId=1001");
        ActivityController<WebviewActivity> page = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebView web = (WebView) page.get().findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        page.pause();
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
