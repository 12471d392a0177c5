package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.moo.joy.cronus.R;
import com.onesignal.OneSignal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import torvito.ServerRule;
import torvito.activity.LuckyDrawActivity;
import torvito.activity.VideoWebViewActivity;
import torvito.activity.WebviewActivity;
import torvito.backend.ProfileBackend;
import torvito.core.Http;
import torvito.util.SharedPreferencesUtil;

import static torvito.ServerRule.await;
import static torvito.activity.WebviewActivityTest.answer;
import static torvito.activity.WebviewActivityTest.loaded;
import static torvito.activity.WebviewActivityTest.open;

@RunWith(RobolectricTestRunner.class)
public class ExtendWebViewFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    private WebviewActivity activity;
    private ShadowWebView web;

    /** Opens a page type and hands back the bridge the page sees under name. */
    private ExtendWebViewFragment.CustomJavascriptInterface page(String name, String type, String... extras) throws Exception {
        activity = open(type, extras);
        web = loaded(activity.getWindow().getDecorView());
        return (ExtendWebViewFragment.CustomJavascriptInterface) web.getJavascriptInterface(name);
    }

    private ExtendWebViewFragment fragment() {
        return (ExtendWebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private DialogFragment dialog(String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsResult jsResult() {
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
    }

    private static void saveProfile(int coins, int gems) {
        ProfileBackend.saveProfile("{\"success\":true,\"profile\":{\"uid\":7,\"coin\":\"" + coins + "\",\"gems\":\"" + gems + "\"}}", 7);
    }

    @Test
    public void performClickRoutesEachLinkToItsScreen() throws Exception {
        ExtendWebViewFragment.CustomJavascriptInterface bridge = page("webview", "other_page", "other_url", "http://app.portal.example/");
        String p = "http://app.portal.example/";
        Object[][] routes = {
                // action (or title), url, screen, page type, extra holding the url
                {"redeem", p + "x", WebviewActivity.class, "redeem.type.page", "tracking_url"},
                {"luckyDraw", p + "draw", WebviewActivity.class, "lucky_draw_page", "lucky_draw_link"},
                {"Tasks", p + "task/?id=1", WebviewActivity.class, "gigs", "gigs_link"},
                {"Cash out", p + "cashout/?ty=a", WebviewActivity.class, "redeem.type.page", "tracking_url"},
                {"Spin", p + "game/?play=1", WebviewActivity.class, "spin_page", "spin_url"},
                {"Help", p + "page/?ty=faq", WebviewActivity.class, "faq.page", "tracking_url"},
                {"Blog", p + "blog/", WebviewActivity.class, "other_page", "tracking_url"},
                {"Draw", p + "redeem_draw/?pid=7", WebviewActivity.class, "lucky_draw_page", "lucky_draw_link"},
        };
        for (Object[] route : routes) {
            bridge.performClick((String) route[0], (String) route[1]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) route[2]).getName(), next.getComponent().getClassName());
            assertEquals(route[3], next.getStringExtra("webview.type.page"));
            assertEquals(route[1], next.getStringExtra((String) route[4]));
        }

        // Without a title a draw link opens the lucky draw screen; other hosts open outside the app.
        bridge.performClick(p + "redeem_draw/?pid=7");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuckyDrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(p + "redeem_draw/?pid=7", next.getStringExtra("other_url"));
        bridge.performClick("https://example.org/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void customUaClickOpensTheUrlWithTheTitle() throws Exception {
        page("webview", "other_page", "other_url", "http://app.portal.example/")
                .performClickCustomUA("http://app.portal.example/blog/", "Blog");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://app.portal.example/blog/", next.getStringExtra("tracking_url"));
        assertEquals("Blog", next.getStringExtra("extendWebViewFragment.title"));
        assertTrue(next.getBooleanExtra("is_webview_custom_ua", false));
    }

    @Test
    public void cashbackLinkAsksFirstThenOpensTheCashbackPage() throws Exception {
        ExtendWebViewFragment.CustomJavascriptInterface bridge = page("webview", "other_page", "other_url", "http://app.portal.example/");
        bridge.performClick("Shoes", "http://app.portal.example/cashback/shoes");
        assertNotNull(dialog("cashback_dialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        fragment().onConfirm("dialog_cashback");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cashback_page", next.getStringExtra("webview.type.page"));
        assertEquals("http://app.portal.example/cashback/shoes", next.getStringExtra("url"));
        assertEquals("Shoes", next.getStringExtra("title"));
    }

    @Test
    public void showDialogShowsOncePerKeyAndOncePerInterval() throws Exception {
        ExtendWebViewFragment.CustomJavascriptInterface bridge = page("webview", "other_page", "other_url", "http://app.portal.example/");
        String desc = "{\"title\":\"Weekly bonus\"}";
        bridge.showDialog("bonus_seen", desc);
        assertNotNull(dialog("dialog_template"));
        assertTrue(new SharedPreferencesUtil(activity).getBoolean("bonus_seen", false));
        dialog("dialog_template").dismiss();
        bridge.showDialog("bonus_seen", desc);
        assertNull(dialog("dialog_template"));

        bridge.showDialog("weekly", desc, 3600);
        assertNotNull(dialog("dialog_template"));
        dialog("dialog_template").dismiss();
        bridge.showDialog("weekly", desc, 3600);
        assertNull(dialog("dialog_template"));
    }

    @Test
    public void confirmTicketShowsTheTicketDialogAndItsConfirmCallsThePage() throws Exception {
        ExtendWebViewFragment.CustomJavascriptInterface bridge = page("luckyDraw", "lucky_draw_page", "lucky_draw_link", "http://app.portal.example/redeem_draw/?pid=7");
        web.getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.web), "http://app.portal.example/redeem_draw/?pid=7");
        bridge.confirmTicket(500, 20, 50, "buyTickets", null, 300);
        Bundle args = dialog("lucky_draw_dialog").getArguments();
        assertEquals("dialog_ticket", args.getString("dialog_type"));
        assertEquals(500, args.getInt("lucky_draw_user_coin"));
        assertEquals(20, args.getInt("lucky_draw_ticket_left"));
        assertEquals(50, args.getInt("lucky_draw_cost_per_ticket"));
        assertEquals(300, args.getInt("lucky_draw_total_ticket"));

        fragment().onConfirm("3");
        assertEquals("javascript:buyTickets(3)", web.getLastLoadedUrl());
    }

    @Test
    public void updateGemShowsTheCountsAndSavesTheProfile() throws Exception {
        saveProfile(100, 5);
        page("play", "spin_page", "spin_url", "http://app.portal.example/game/?play=1").updateGem(4, 1250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", ((TextView) activity.findViewById(R.id.total_gem)).getText().toString());
        assertEquals("1,250", ((TextView) activity.findViewById(R.id.total_coin)).getText().toString());
        assertEquals("4", ProfileBackend.loadProfile().profile.gems);
        assertEquals("1,250", ProfileBackend.loadProfile().profile.coin);
    }

    @Test
    public void encryptRunsTheServersCallbackInThePage() throws Exception {
        server.signIn("100001");
        page("play", "spin_page", "spin_url", "http://app.portal.example/game/?play=1")
                .encrypt("http://app.portal.example/game/encrypt/", "spin-1");
        for (int i = 0; i < 500 && !web.getLastLoadedUrl().startsWith("javascript:"); i++) {
            idle();
        }
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl()
                .startsWith("javascript:encryptCallback(\"http://app.portal.example/game/encrypt/?key="));
    }

    @Test
    public void openVideoPlaysTheVideoPage() throws Exception {
        page("webview", "other_page", "other_url", "http://app.portal.example/").openVideo("http://video.example/v/1", "Intro");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoWebViewActivity.class.getName(), next.getComponent().getClassName());
        VideoWebViewActivity video = Robolectric.buildActivity(VideoWebViewActivity.class, next).setup().get();
        WebView view = (WebView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://video.example/v/1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void attachTagSubscribesAndTagsThePushAccount() throws Exception {
        page("webview", "other_page", "other_url", "http://app.portal.example/").attachTag("draw_12", "1");
        assertEquals("1", OneSignal.getTags().get("draw_12"));
    }

    @Test
    public void refreshProfileAndCallbacksGoThroughLocalBroadcasts() throws Exception {
        ExtendWebViewFragment.CustomJavascriptInterface bridge = page("webview", "other_page", "other_url", "http://app.portal.example/");
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("profile_receiver"));
        bridge.refreshProfile();
        idle();
        assertEquals("profile_receiver", received.get(0));

        bridge.createCallbackListener("picked");
        bridge.triggerCallbackListener("onPicked(1)", "picked");
        idle();
        assertEquals("javascript:onPicked(1)", web.getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheAppsOwnAlertsAreAnswered() throws Exception {
        page("cashout", "redeem.type.page", "tracking_url", "http://app.portal.example/cashout/?ty=vip");
        WebView view = (WebView) activity.findViewById(R.id.web);
        JsResult result = jsResult();
        assertFalse(web.getWebChromeClient().onJsAlert(view, "", "Welcome back!", result));

        final List<String> values = new ArrayList<>();
        fragment().evaluateJavascript("pageValue", new ExtendWebViewFragment.EvalCallback() {
            @Override
            public void onResult(String value) {
                values.add(value);
            }
        });
        String script = web.getLastLoadedUrl();
        String id = script.substring(script.indexOf("return '") + 8, script.indexOf("|"));
        assertTrue(web.getWebChromeClient().onJsAlert(view, "", id + "|a|b", result));
        assertEquals("a|b", values.get(0));
    }

    @Test
    public void cashoutResultCreditsTheProfile() throws Exception {
        saveProfile(100, 5);
        page("cashout", "redeem.type.page", "tracking_url", "http://app.portal.example/cashout/?cty=paypal");
        WebView view = (WebView) activity.findViewById(R.id.web);
        web.getWebViewClient().onPageFinished(view, "http://app.portal.example/cashout/?cty=paypal");
        answer(activity.getWindow().getDecorView(), "{\"credits\":2.5,\"coins\":80,\"gems\":6,\"redeem\":true}");
        assertEquals("80", ProfileBackend.loadProfile().profile.coin);
        assertEquals("6", ProfileBackend.loadProfile().profile.gems);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iapIsAnsweredUnpaid() throws Exception {
        page("webview", "other_page", "other_url", "http://app.portal.example/").iap("gems_100");
        for (int i = 0; i < 100 && activity.findViewById(R.id.snackbar_text) == null; i++) {
            idle();
        }
        assertEquals("Payment failed", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(web.getLastLoadedUrl().contains("validateSignature"));
    }

    @Test
    public void noticeHeadersGoOnlyToTheServersLinks() throws Exception {
        page("webview", "other_page", "other_url", "http://app.portal.example/");
        WebView view = (WebView) activity.findViewById(R.id.web);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.example.org/deals");
        assertEquals("https://shop.example.org/deals", web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders());

        web.getWebViewClient().shouldOverrideUrlLoading(view, Http.getServerUrl() + "/page/?ty=faq");
        assertNotNull(web.getLastAdditionalHttpHeaders().get("App-Hash"));
    }

    @Test
    public void failedRedirectCheckClosesItsProgressDialog() throws Exception {
        ExtendWebViewFragment.CustomJavascriptInterface bridge = page("webview", "other_page", "other_url", "http://app.portal.example/");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("server_url", "http://127.0.0.1:1").commit();
        bridge.callFacebook("http://app.portal.example/fb/");
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
    }

    /** Serves the picked image under a content URI, as the gallery does. */
    public static class GalleryProvider extends ContentProvider {
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryImageGoesToThePageWithItsSize() throws Exception {
        File image = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.write(new byte[4096]);
        }
        GalleryProvider.image = image;
        Robolectric.setupContentProvider(GalleryProvider.class, "torvito.test.gallery");

        page("webview", "other_page", "other_url", "http://app.portal.example/").openGallery("onPicked");
        fragment().onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://torvito.test.gallery/images/7")));
        String script = web.getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onPicked(\""));
        assertTrue(script, script.endsWith("\"," + (double) (image.length() / 1024L) + ")"));
    }
}
