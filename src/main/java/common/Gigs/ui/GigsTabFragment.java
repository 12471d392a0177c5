/*
 * Shows one tab of the gigs list in a web view. The page URL comes from the tab type and an
 * optional filter link. onCreateView builds the URL, and onViewCreated turns off caching, picks an
 * init key for the tab type and attaches the client and a "gigs" JavaScript bridge that opens a
 * tapped task in WebviewActivity. Receivers registered in onAttach store a submitted task id or a
 * refresh request, and onResume acts on whichever is set. The receivers are removed again in
 * onDetach.
 */
package common.Gigs.ui;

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

import torvito.activity.WebviewActivity;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.fragment.ExtendWebViewFragment;

import com.moo.joy.cronus.R;

public class GigsTabFragment extends ExtendWebViewFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BackgroundWorker.Callbacks {
    private WebView webView;
    private View rootView;
    private int gigsType;
    private String pageUrl;
    private String filterLink;
    private boolean refreshPending;

    /**
     * The extra defaults to 0 when it is missing, and onResume treats 0 as nothing to draw.
     */
    private BroadcastReceiver taskIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            submittedTaskId = intent.getIntExtra("submitted_task_id", 0);
        }
    };

    /**
     * Only sets a flag, so the reload happens at the next onResume and not while the broadcast is
     * being delivered.
     */
    private BroadcastReceiver forceRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPending = true;
        }
    };

    private int submittedTaskId;

    /**
     * The bundle must not be null because it is read directly. The fields are set here and read
     * again from the arguments in onAttach, so they are correct after the fragment is recreated.
     */
    public static GigsTabFragment newInstance(Bundle bundle) {
        GigsTabFragment fragment = new GigsTabFragment();
        fragment.setArguments(bundle);
        fragment.gigsType = bundle.getInt("gigs_type");
        fragment.filterLink = bundle.getString("filter_link");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gigs_tab, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        // Built here, after onAttach has filled gigsType and filterLink.
        pageUrl = buildTabUrl();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Type 0 and any type other than 1 to 3 use this default key.
        String key = "gigs_webview_tab.init";
        switch (gigsType){
            case 1:
                key = "gigs_webview_tab.init.1";
                break;

            case 2:
                key = "gigs_webview_tab.init.2";
                break;

            case 3:
                key = "gigs_webview_tab.init.3";
                break;

        }

        webView.setWebViewClient(new GigsTabWebViewClient(rootView, pageUrl, key));
        webView.addJavascriptInterface(new GigsTabJsBridge(), "gigs");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending task id takes precedence over a refresh, so refreshPending stays set until a
        // later resume that has no id.
        if (submittedTaskId > 0 && gigsType == 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:setDraw(\"" + submittedTaskId + "\")";
                    // The id is cleared before loading so later resumes do not redraw it. For
                    // example, id 42 gives javascript:setDraw("42").
                    submittedTaskId = 0;
                    webView.loadUrl(url);
                }
            });
        } else if (refreshPending) {
            refreshPending = false;
            onRetry();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            gigsType = getArguments().getInt("gigs_type");
            filterLink = getArguments().getString("filter_link");
        }
        // Only the type 0 tab listens for submitted ids, which matches the check in onResume.
        if (gigsType == 0) {
            LocalBroadcastManager.getInstance(context).registerReceiver(taskIdReceiver, new IntentFilter("gigs_task_id_receiver"));
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(forceRefreshReceiver, new IntentFilter("gigs_force_refresh_receiver"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getContext() != null && gigsType == 0) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(taskIdReceiver);
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(forceRefreshReceiver);
    }

    public String buildTabUrl() {
        String result = Config.isAlternateHost() ? "https://www.alt-host.example/app/tasks/?" : "https://app.service-host.example/tasks/?";

        String type = "ty=" + gigsType;
        if (filterLink != null && gigsType == 0){
            Logger.debug("filterLink:" + filterLink);
            return filterLink;
        }
        return result + type;
    }

    public class GigsTabJsBridge extends CustomJavascriptInterface {
        @JavascriptInterface
        public void performClick(String link, int taskId) {
            Logger.debug("performClick:" + link + ", " + taskId);
            Intent webIntent = new Intent(getContext(), WebviewActivity.class);
            webIntent.putExtra("webview.type.page", "gigs");
            webIntent.putExtra("gigs_link", link);
            webIntent.putExtra("gigs_id", taskId);
            startActivity(webIntent);
        }
    }

    /**
     * Passes the page URL and the type-specific init key to CustomWebViewClient and changes
     * nothing else.
     */
    public class GigsTabWebViewClient extends CustomWebViewClient {
        public GigsTabWebViewClient(View rootView, String url, String init) {
            super(rootView, url, init);
        }

    }
}
