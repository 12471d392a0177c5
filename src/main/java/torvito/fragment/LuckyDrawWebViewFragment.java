/*
 * Hosts a full lucky draw page in a WebView, with its own toolbar as the action bar. The link
 * comes from the "lucky_draw_link" argument and, in debug builds, gets a debug suffix before
 * onViewCreated builds the client with it. After each page load, the page's "lucky_draw_result" is
 * parsed. A non-empty content shows a win dialog while the fragment is resumed, and the ticket
 * count, payment flag and provably-fair link are stored; the provably-fair link decides whether
 * the menu is shown. The JavaScript interface broadcasts "webview.receiver" on attachTag and
 * finishes the host on cash-out clicks.
 */
package torvito.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import torvito.activity.WebviewActivity;
import torvito.backend.model.LuckDrawWonResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.dialog.MooDialog;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;

import com.moo.joy.cronus.R;

public class LuckyDrawWebViewFragment extends ExtendWebViewFragment {

    /**
     * Set in onCreateView by casting the host, so the host must be an AppCompatActivity.
     */
    private AppCompatActivity activity;
    private WebView webView;
    private ActionBar actionBar;
    private View rootView;
    private String luckyDrawLink;
    /**
     * True between onPause and onResume. A page that finishes meanwhile updates the stored values
     * but shows no win dialog.
     */
    private boolean paused;

    public static LuckyDrawWebViewFragment newInstance(Bundle args) {
        if (args == null) args = new Bundle();
        LuckyDrawWebViewFragment fragment = new LuckyDrawWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // luckyDrawLink must be read here, before onCreateView rewrites it through buildLink.
            luckyDrawLink = args.getString("lucky_draw_link");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lucky_draw_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        activity = (AppCompatActivity) getActivity();
        // The fragment's toolbar replaces the host's action bar, with an empty title and subtitle
        // and the up arrow shown.
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setSubtitle("");
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Replaces the argument link with its debug form; onViewCreated passes this result to the
        // web view client.
        luckyDrawLink = buildLink();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is only offered after setHasOptionsMenu(true) is called, once a page reports a
        // provably-fair link.
        inflater.inflate(R.menu.menu_lucky_draw, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebViewClient(new LuckDrawCustomWebViewClient(rootView, luckyDrawLink, "lucky_draw_webview_fragment.init"));
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.addJavascriptInterface(new LuckyDrawJavascriptInterface(), "luckyDraw");
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        SharedPreferencesUtil spf = new SharedPreferencesUtil(getContext());
        // This class never writes the flag, so the onboarding dialog appears on every resume until
        // the flag reads true.
        boolean seen = spf.getBoolean("dialog_ticket_on_boarding", false);
        if (!seen) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_type", "dialog_ticket_on_boarding");
            MooDialog.newInstance(this, bundle)
                    .show(getActivity().getSupportFragmentManager(), "dialog_ticket_on_boarding");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items return false so they are handled elsewhere. The link item is consumed even
        // if no provably-fair link is known yet.
        if (item.getItemId() != R.id.menu_lucky_draw_link) {
            return false;
        }
        if (provablyFairLink != null) {
            openProvablyFairPage();
        }
        return true;
    }

    private String buildLink() {
        String debugLink = (luckyDrawLink != null && !luckyDrawLink.isEmpty()) ? luckyDrawLink : null;
        // An empty link counts as null. Debug builds append "&dbg=1" to a link: "x?a=1" becomes
        // "x?a=1&dbg=1".
        return Config.DEBUG && debugLink != null ? debugLink + "&dbg=1" : debugLink;
    }

    private void openProvablyFairPage() {
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        // WebviewActivity gets the page type, plus the provably-fair link under the
        // "lucky_draw_link" key.
        intent.putExtra("webview.type.page", "lucky_draw_page");
        intent.putExtra("lucky_draw_link", provablyFairLink);
        startActivity(intent);
    }

    /**
     * Returns true when the web view went back a page, and false when it has no history, leaving
     * the back press to the caller.
     */
    public boolean navigateBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class LuckyDrawJavascriptInterface extends CustomJavascriptInterface {

        @JavascriptInterface
        @Override
        public void attachTag(String tag, String provider) {
            super.attachTag(tag, provider);
            // The broadcast carries no extras; LuckyDrawTabFragment listens on this action and
            // reloads.
            Intent intent = new Intent("webview.receiver");
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(intent);
        }

        @JavascriptInterface
        @Override
        public void performClick(String link) {
            // Any link containing "/cashout", such as one ending in "/cashout?id=3", finishes the
            // host first; super.performClick still runs with the same link.
            if (link.contains("/cashout") && getActivity() != null) {
                getActivity().finish();
            }
            super.performClick(link);
        }
    }

    private class LuckDrawCustomWebViewClient extends CustomWebViewClient {

        public LuckDrawCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // pageLoaded is false from page start until the end of onPageFinished.
            pageLoaded = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            evaluateJavascript("lucky_draw_result", new EvalCallback() {
                @Override
                public void onResult(String result) {
                    if (result != null && !result.isEmpty()) {
                        LuckDrawWonResponse luckyDraw = App.getGson().fromJson(result, LuckDrawWonResponse.class);
                        if (luckyDraw.content != null && !luckyDraw.content.isEmpty()) {
                            // The win dialog is skipped while paused, and trackingUrl is set only
                            // when the dialog is shown.
                            if (!paused) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_type", "dialog_ticket_win");
                                bundle.putString("dialog_content", luckyDraw.content);
                                MooDialog.newInstance(LuckyDrawWebViewFragment.this, bundle)
                                        .show(getActivity().getSupportFragmentManager(), "lucky_draw_win_dialog");
                                trackingUrl = luckyDraw.link;
                            }
                        }
                        // These fields are updated on every non-empty result, with or without a
                        // win.
                        totalTickets = luckyDraw.totalTicket;
                        provablyFairLink = luckyDraw.provablyFairLink;
                        paymentEnabled = luckyDraw.enablePayment;
                        // The menu is shown only when a provably-fair link was sent, and hidden
                        // again when a later result lacks one.
                        setHasOptionsMenu(provablyFairLink != null);
                    }
                }
            });
            // Set right after the evaluation is requested, not inside its callback.
            pageLoaded = true;
        }
    }
}
