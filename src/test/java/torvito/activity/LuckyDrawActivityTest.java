package torvito.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.activity.WebviewActivityTest.answer;
import static torvito.activity.WebviewActivityTest.loaded;
import static torvito.activity.WebviewActivityTest.open;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.moo.joy.cronus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import torvito.ServerRule;
import torvito.backend.Link;
import torvito.fragment.ExtendWebViewFragment;
import torvito.fragment.LuckyDrawTabFragment;

@RunWith(RobolectricTestRunner.class)
public class LuckyDrawActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static LuckyDrawActivity start(String otherUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyDrawActivity.class);
        if (otherUrl != null) {
            intent.putExtra("other_url", otherUrl);
        }
        return Robolectric.buildActivity(LuckyDrawActivity.class, intent).setup().get();
    }

    private static List<LuckyDrawTabFragment> tabs(FragmentActivity activity) {
        List<LuckyDrawTabFragment> tabs = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LuckyDrawTabFragment) {
                tabs.add((LuckyDrawTabFragment) fragment);
            }
        }
        return tabs;
    }

    @Test
    public void tabsLoadTheDrawsWinnersAndMyDrawPages() throws Exception {
        LuckyDrawActivity activity = start(null);
        List<String> urls = new ArrayList<>();
        for (LuckyDrawTabFragment tab : tabs(activity)) {
            urls.add(loaded(tab.getView()).getLastLoadedUrl());
        }
        assertEquals(3, urls.size());
        assertTrue(urls.contains(Link.LUCKY_DRAW_URL));
        assertTrue(urls.contains(Link.LUCKY_DRAW_URL + "vw=win"));
        assertTrue(urls.contains(Link.LUCKY_DRAW_URL + "vw=mmbr"));
    }

    @Test
    public void recreatedTabsKeepTheirPages() throws Exception {
        // On a device constructing the tabs' WebViews allows CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        ActivityController<LuckyDrawActivity> controller = Robolectric.buildActivity(LuckyDrawActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LuckyDrawActivity.class)).setup();
        controller.recreate();
        List<String> urls = new ArrayList<>();
        for (LuckyDrawTabFragment tab : tabs(controller.get())) {
            urls.add(loaded(tab.getView()).getLastLoadedUrl());
        }
        assertTrue(urls.toString(), urls.contains(Link.LUCKY_DRAW_URL + "vw=win"));
        assertTrue(urls.toString(), urls.contains(Link.LUCKY_DRAW_URL + "vw=mmbr"));
    }

    @Test
    public void otherUrlOpensTheDrawPage() {
        Intent next = shadowOf(start("http://app.portal.example/redeem_draw/?pid=7")).getNextStartedActivity();
        assertEquals("lucky_draw_page", next.getStringExtra("webview.type.page"));
        assertEquals("http://app.portal.example/redeem_draw/?pid=7", next.getStringExtra("lucky_draw_link"));
    }

    @Test
    public void ticketDialogCarriesThePagesTicketTotalsAndAttachedTagsReloadTheTabs() throws Exception {
        LuckyDrawActivity activity = start(null);
        LuckyDrawTabFragment tab = tabs(activity).get(0);
        ShadowWebView web = loaded(tab.getView());
        WebView view = (WebView) tab.getView().findViewById(R.id.web);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        answer(tab.getView(), "{\"totalTicket\":250,\"enablePayment\":true}");

        ExtendWebViewFragment.CustomJavascriptInterface bridge =
                (ExtendWebViewFragment.CustomJavascriptInterface) web.getJavascriptInterface("luckyDraw");
        bridge.confirmTicket(900, 10, 100, "buy");
        activity.getSupportFragmentManager().executePendingTransactions();
        Bundle args = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lucky_draw_dialog")).getArguments();
        assertEquals(900, args.getInt("lucky_draw_user_coin"));
        assertEquals(250, args.getInt("lucky_draw_total_ticket"));
        assertTrue(args.getBoolean("enable_payment"));

        int reloads = web.getReloadInvocations();
        bridge.attachTag("draw_3", "1");
        ShadowLooper.idleMainLooper();
        assertTrue(web.getReloadInvocations() > reloads);
    }

    @Test
    public void winResultShowsTheWinDialogWhoseConfirmOpensThePrize() throws Exception {
        WebviewActivity activity = open("lucky_draw_page", "lucky_draw_link", "http://app.portal.example/redeem_draw/?pid=7");
        ShadowWebView web = loaded(activity.getWindow().getDecorView());
        WebView view = (WebView) activity.findViewById(R.id.web);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        answer(activity.getWindow().getDecorView(), "{\"content\":\"a phone\",\"link\":\"http://app.portal.example/cashout/?prize=1\",\"provablyFairLink\":\"http://app.portal.example/fair/\"}");

        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment win = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lucky_draw_win_dialog");
        assertEquals("a phone", win.getArguments().getString("dialog_content"));

        ((ExtendWebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).onConfirm("dialog_ticket_win");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("redeem.type.page", next.getStringExtra("webview.type.page"));
        assertEquals("http://app.portal.example/cashout/?prize=1", next.getStringExtra("tracking_url"));
        assertTrue(activity.isFinishing());
    }
}
