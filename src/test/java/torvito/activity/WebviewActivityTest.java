package torvito.activity;

import static torvito.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.moo.joy.cronus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import common.Gigs.ui.GigsWebFragment;
import torvito.ServerRule;
import torvito.backend.Link;
import torvito.fragment.CashbackWebViewFragment;
import torvito.fragment.FaqWebViewFragment;
import torvito.fragment.LuckyDrawWebViewFragment;
import torvito.fragment.PromotionFragment;
import torvito.fragment.RedeemWebViewFragment;
import torvito.fragment.SpinWheelWebViewFragment;
import torvito.fragment.WebviewFragment;
import torvito.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Starts WebviewActivity for a page type with extras given as name, value pairs. */
    public static WebviewActivity open(String page, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("webview.type.page", page);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    /** The page's WebView once the notice is there and its URL is loaded. */
    public static ShadowWebView loaded(View root) throws Exception {
        ShadowWebView web = shadowOf((WebView) root.findViewById(R.id.web));
        await(() -> web.getLastLoadedUrl() != null);
        return web;
    }

    /** Answers the page's last evaluateJavascript call with value, as its alert would. */
    public static void answer(View root, String value) {
        WebView view = (WebView) root.findViewById(R.id.web);
        ShadowWebView web = shadowOf(view);
        String script = web.getLastLoadedUrl();
        String id = script.substring(script.indexOf("return '") + 8, script.indexOf("|"));
        web.getWebChromeClient().onJsAlert(view, "", id + "|" + value, new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        }));
    }

    private static Fragment fragment(WebviewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void eachPageTypeHostsItsFragmentAndLoadsItsUrlWithTheNoticeHeaders() throws Exception {
        server.state().notice.addProperty("app_key", "key-42");
        String portal = "http://app.portal.example/";
        Object[][] pages = {
                // page type, extras, fragment, URL loaded
                {"faq.page", new String[0], FaqWebViewFragment.class, Link.PAGE_URL + "ty=faq"},
                {"cashback_page", new String[]{"query", "shoes"}, CashbackWebViewFragment.class, Link.CASHBACK_URL + "?kw=shoes"},
                {"spin_page", new String[]{"spin_url", portal + "game/?play=1"}, SpinWheelWebViewFragment.class, portal + "game/?play=1"},
                {"lucky_draw_page", new String[]{"lucky_draw_link", portal + "redeem_draw/?pid=7"}, LuckyDrawWebViewFragment.class, portal + "redeem_draw/?pid=7"},
                {"gigs", new String[]{"gigs_link", portal + "task/?tid=3"}, GigsWebFragment.class, portal + "task/?tid=3"},
                {"other_page", new String[]{"other_url", portal + "code/"}, WebviewFragment.class, portal + "code/"},
                {"other_page", new String[]{"tracking_url", portal + "blog/"}, WebviewFragment.class, portal + "blog/"},
                {"image_viewer", new String[]{"image_url", portal + "a.png"}, WebviewFragment.class, portal + "a.png"},
        };
        for (Object[] page : pages) {
            WebviewActivity activity = open((String) page[0], (String[]) page[1]);
            assertEquals(page[2], fragment(activity).getClass());
            ShadowWebView web = loaded(activity.getWindow().getDecorView());
            assertEquals(page[3], web.getLastLoadedUrl());
            assertEquals("key-42", web.getLastAdditionalHttpHeaders().get("App-Key"));
            // App-Hash: the package name and the time, encoded; its first 24 characters hold the package name
            assertEquals(Utils.getAppHash().substring(0, 24), web.getLastAdditionalHttpHeaders().get("App-Hash").substring(0, 24));
        }
    }

    @Test
    public void redeemPageGetsTheTrackingUrlWithDeviceParams() throws Exception {
        WebviewActivity activity = open("redeem.type.page", "tracking_url", "http://app.portal.example/cashout/?ty=vip");
        assertEquals(RedeemWebViewFragment.class, fragment(activity).getClass());
        String url = loaded(activity.getWindow().getDecorView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://app.portal.example/cashout/?ty=vip&"));
        assertTrue(url, url.contains("coapp="));
    }

    @Test
    public void promotionPageShowsItsTypeAndInviteLinkOpensFaq() {
        WebviewActivity activity = open("promotion_page", "promotion_type", "rate");
        assertEquals(PromotionFragment.class, fragment(activity).getClass());
        assertEquals(activity.getString(R.string.promotion_rate_content),
                ((TextView) activity.findViewById(R.id.content)).getText().toString());

        activity = open("promotion_page", "promotion_type", "invite");
        activity.findViewById(R.id.content_2).performClick();
        assertEquals("faq.page", shadowOf(activity).getNextStartedActivity().getStringExtra("webview.type.page"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStepsThroughThePageHistoryFirst() throws Exception {
        WebviewActivity activity = open("cashback_page", "query", "tv");
        ShadowWebView web = loaded(activity.getWindow().getDecorView());
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedNoticeShowsTheErrorView() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:1").commit();
        WebviewActivity activity = open("faq.page");
        View error = activity.findViewById(R.id.error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNotNull(((TextView) activity.findViewById(R.id.error_label)).getText());
    }
}
