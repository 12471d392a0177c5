/*
 * Shows a community web page in a tab, with JavaScript and DOM storage turned on and a "community"
 * JavaScript bridge that adds nothing to the base class's interface. When a page finishes loading
 * and the host is still running, the host's "community" tab gets a badge if the "community_chart"
 * dialog is due.
 */
package torvito.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import torvito.activity.ProfileActivity;
import torvito.backend.Link;
import torvito.util.SharedPreferencesUtil;

import com.moo.joy.cronus.R;

/**
 * Community web tab that loads the URL in Link.CHART_URL. Its page-finished hook assumes a ProfileActivity
 * host.
 */
public class ProfileCommunityTabFragment extends ExtendWebViewFragment {

    private WebView webView;
    private String pageUrl;
    private View rootView;
    private SharedPreferencesUtil preferences;

    public static ProfileCommunityTabFragment newInstance(Bundle args) {
        ProfileCommunityTabFragment fragment = new ProfileCommunityTabFragment();
        // A null args becomes an empty Bundle before it is set.
        if (args == null) args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        pageUrl = buildUrl();
        // initialized is set under every host, unlike LuckyDrawTabFragment, which sets it only
        // under ProfileActivity.
        initialized = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebViewClient(new CommunityCustomWebViewClient(rootView, pageUrl, "chart_webview.init"));

        WebSettings settings = webView.getSettings();
        // JavaScript has to be enabled for the page to call the "community" bridge added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.addJavascriptInterface(new CommunityJavascriptInterface(), "community");
        preferences = new SharedPreferencesUtil(getContext());
    }

    private String buildUrl() {
        return Link.CHART_URL;
    }

    private class CommunityCustomWebViewClient extends CustomWebViewClient {

        public CommunityCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The badge is skipped when no activity is attached or when it is finishing;
            // isDialogDue decides on the "community_chart" key.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (isDialogDue("community_chart")) {
                    ((ProfileActivity) getActivity()).setTabBadge("community", true, "community_chart");
                }
            }
        }
    }

    /**
     * Empty subclass: the page sees only the base class's JavaScript methods under the "community"
     * name.
     */
    private class CommunityJavascriptInterface extends CustomJavascriptInterface {

    }
}
