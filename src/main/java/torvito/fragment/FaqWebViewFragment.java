/*
 * Shows the help page in a web view under a fixed "help" toolbar. onCreate reads the focus flags
 * and an optional tracking url from the arguments. onCreateView builds the FAQ url if no tracking
 * url was given. onViewCreated then hands pageUrl to the web view client with the init key
 * "faq_webview.init" and registers the "faq" script interface. Both inner subclasses add no
 * behaviour of their own.
 */
package torvito.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import torvito.backend.Link;
import torvito.core.BackgroundWorker;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

public class FaqWebViewFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {

    private WebView webView;

    /**
     * Holds the tracking url when one is given, otherwise the url from buildFaqUrl.
     */
    private String pageUrl;

    /**
     * Each flag asks for one anchor on the FAQ page; all of them default to false when absent.
     */
    private boolean focusInstall;
    private boolean focusRetention;
    private boolean focusReferral;
    private boolean focusPendingCoin;

    private View rootView;

    /**
     * A null bundle becomes an empty one, which gives the plain FAQ url.
     */
    public static FaqWebViewFragment newInstance(Bundle bundle) {
        FaqWebViewFragment fragment = new FaqWebViewFragment();
        bundle = bundle == null ? new Bundle() : bundle;

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            focusPendingCoin = args.getBoolean("focus_pending_coin", false);
            focusReferral = args.getBoolean("focus_referral", false);
            focusInstall = args.getBoolean("focus_install", false);
            focusRetention = args.getBoolean("focus_retention", false);

            // A tracking url takes precedence: pageUrl is then non-null, buildFaqUrl never runs,
            // and the focus flags have no effect.
            String trackingUrl = args.getString("tracking_url", null);
            if (trackingUrl != null) {
                pageUrl = trackingUrl;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq_webview, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.help);
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        webView = (WebView) rootView.findViewById(R.id.web);

        // The FAQ url must be built here, before onViewCreated passes pageUrl to the web view
        // client.
        if (pageUrl == null) {
            buildFaqUrl();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Whichever url pageUrl holds is handed to the client.
        webView.setWebViewClient(new FaqCustomWebViewClient(rootView, pageUrl, "faq_webview.init"));
        webView.addJavascriptInterface(new FaqCustomJavascriptInterface(), "faq");
    }

    /**
     * Builds the FAQ url, jumping to the section the arguments ask for.
     */
    private void buildFaqUrl() {
        // No separator is inserted between Link.PAGE_URL and ty=faq. Only the first true flag, in
        // the order pending coin, referral, install, retention, adds an anchor. With referral and
        // install both set, the url ends in ty=faq#referral; with no flag set, there is no anchor.
        String trackingUrl = Link.PAGE_URL + "ty=faq";
        if (focusPendingCoin) {
            trackingUrl += "#nocoin";
        } else if (focusReferral) {
            trackingUrl += "#referral";
        } else if (focusInstall) {
            trackingUrl += "#install";
        } else if (focusRetention) {
            trackingUrl += "#retention";
        }

        pageUrl = trackingUrl;
    }

    /**
     * Adds nothing to the base client; every page event is handled there.
     */
    private class FaqCustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {

        public FaqCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }
    }

    /**
     * Also adds nothing; the page reaches it under the name "faq".
     */
    private class FaqCustomJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {

    }
}
