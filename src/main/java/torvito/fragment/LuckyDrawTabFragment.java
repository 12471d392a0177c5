/*
 * Shows a lucky draw page in a WebView tab, picking the page and init key from the
 * "lucky_draw_tab_type" argument. The web view client and JavaScript interface come from the base
 * class with small additions. After each page finish, the page's "lucky_draw_result" is parsed to
 * update paymentEnabled and totalTickets, and attachTag also notifies LuckyDrawActivity. While the
 * tab is attached, a local broadcast with action "webview.receiver", which
 * LuckyDrawWebViewFragment sends from attachTag, makes the tab reload through onRetry.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import torvito.activity.LuckyDrawActivity;
import torvito.activity.ProfileActivity;
import torvito.backend.Link;
import torvito.backend.model.LuckDrawWonResponse;
import torvito.core.App;
import torvito.core.BackgroundWorker;

import com.moo.joy.cronus.R;

public class LuckyDrawTabFragment extends ExtendWebViewFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {

    private WebView webView;
    private String pageUrl;
    private int tabType;
    private View rootView;
    /**
     * Reloads only while getContext is non-null, so a broadcast arriving after detach is ignored;
     * registration is tied to onAttach and onDetach.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getContext() != null) {
                onRetry();
            }
        }
    };

    /**
     * args must not be null, since getInt is called on it. tabType set here is read again from the
     * arguments in onCreateView, so a restored instance gets it too.
     */
    public static LuckyDrawTabFragment newInstance(Bundle args) {
        LuckyDrawTabFragment fragment = new LuckyDrawTabFragment();
        fragment.setArguments(args);
        fragment.tabType = args.getInt("lucky_draw_tab_type");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        tabType = getArguments().getInt("lucky_draw_tab_type");
        // With tabType 1, "vw=mmbr" is appended to Link.LUCKY_DRAW_URL. With 2, "vw=win" is appended. Any other
        // value uses Link.LUCKY_DRAW_URL unchanged.
        pageUrl = buildUrl();
        // initialized is set only under a ProfileActivity host; under any other host it keeps the
        // base class's value.
        if (getActivity() != null && getActivity() instanceof ProfileActivity) {
            initialized = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebSettings settings = webView.getSettings();
        // The app cache is disabled and the cache mode is LOAD_NO_CACHE, so each load comes from
        // the network.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String initKey;
        // Same tabType split as buildUrl, so the init key matches the URL.
        switch (tabType) {
            case 1:
                initKey = "lucky_draw_webview_tab.init.1";
                break;
            case 2:
                initKey = "lucky_draw_webview_tab.init.2";
                break;
            default:
                initKey = "lucky_draw_webview_tab.init";
                break;
        }
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new LuckyDrawCustomWebViewClient(rootView, pageUrl, initKey));
        webView.addJavascriptInterface(new LuckyDrawJavascriptInterface(), "luckyDraw");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("webview.receiver"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the same receiver object that onAttach registered.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(receiver);
    }

    public String buildUrl() {
        // The suffix is appended with no separator added, so any "?" or "&" has to come from
        // Link.LUCKY_DRAW_URL itself.
        String url = Link.LUCKY_DRAW_URL;
        if (tabType == 1) {
            url += "vw=mmbr";
        } else if (tabType == 2) {
            url += "vw=win";
        }
        return url;
    }

    public class LuckyDrawCustomWebViewClient extends CustomWebViewClient {

        public LuckyDrawCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after the base class's page-finished handling. A null or empty result leaves
            // paymentEnabled and totalTickets unchanged.
            evaluateJavascript("lucky_draw_result", new EvalCallback() {
                @Override
                public void onResult(String result) {
                    if (result != null && !result.isEmpty()) {
                        LuckDrawWonResponse luckyDraw = App.getGson().fromJson(result, LuckDrawWonResponse.class);
                        paymentEnabled = luckyDraw.enablePayment;
                        totalTickets = luckyDraw.totalTicket;
                    }
                }
            });
        }
    }

    public class LuckyDrawJavascriptInterface extends CustomJavascriptInterface {

        @JavascriptInterface
        @Override
        public void attachTag(String tag, String provider) {
            // The base handling runs first, then LuckyDrawActivity is notified.
            super.attachTag(tag, provider);
            LuckyDrawActivity.notifyTagAttached();
        }
    }
}
