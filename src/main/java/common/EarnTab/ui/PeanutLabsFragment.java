/*
 * Shows a remote survey page in a WebView under a toolbar, with a spinner while loading and an
 * error panel with a retry button. The start URL comes from the "pl_url" argument read in onCreate
 * and is loaded once per fragment instance in onStart. The inner web client drives the views: it
 * shows the spinner on each page start, hides it on finish, and on a load error stores the failing
 * URL in retryUrl and swaps the page for the error panel. retryUrl doubles as the error flag
 * shared by the client and onClick, which reloads that URL and then clears it.
 */
package common.EarnTab.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.core.Logger;

import com.moo.joy.cronus.R;

public class PeanutLabsFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private ProgressBar loadingIndicator;
    private LinearLayout errorLayout;
    private TextView errorLabel;
    private Button retryButton;
    private Toolbar toolbar;

    private String initialUrl;
    /**
     * Set on the first onStart so later onStart calls, as when the app returns to the foreground,
     * do not reload the page; it is not saved in state, so a recreated fragment loads again.
     */
    private boolean loaded;
    /**
     * Non-null only while the error panel is shown: it is set by onReceivedError and cleared once
     * the retry click has started reloading it.
     */
    private String retryUrl;

    /**
     * A null bundle is replaced by an empty one so getArguments is never null in onCreate; without
     * a "pl_url" entry initialUrl stays null.
     */
    public static PeanutLabsFragment newInstance(Bundle data) {
        PeanutLabsFragment fragment = new PeanutLabsFragment();
        fragment.setArguments(data == null ? new Bundle() : data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            initialUrl = arg.getString("pl_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_peanutlabs, container, false);
        webView = (WebView)v.findViewById(R.id.web);
        webView.setWebViewClient(new PeanutLabsWebClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        loadingIndicator = (ProgressBar)v.findViewById(R.id.loading_indicator);
        errorLayout = (LinearLayout)v.findViewById(R.id.error);
        errorLabel = (TextView)v.findViewById(R.id.error_label);
        retryButton = (Button)v.findViewById(R.id.retry);
        toolbar = (Toolbar)v.findViewById(R.id.toolbar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppCompatActivity; any other activity makes this cast throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setTitle("PeanutLabs");
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loaded) {
            return;
        }
        loaded = true;
        webView.loadUrl(initialUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The retry listener is attached only between onResume and onPause.
        retryButton.setOnClickListener(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieSyncManager must be created before getInstance(), which onPause and onPageFinished
        // rely on.
        CookieSyncManager.createInstance(getContext());
        cookieManager.setAcceptCookie(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        retryButton.setOnClickListener(null);
        // Stops cookie syncing while paused; onResume calls createInstance again before the next
        // getInstance.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                /* toggle on/off the visibility then reload url */
                errorLayout.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
                webView.loadUrl(retryUrl);
                // loadUrl only queues the load, so clearing here means the coming onPageFinished
                // sees null and reveals the page; a new failure sets it again.
                retryUrl = null;
                break;
        }
    }

    public class PeanutLabsWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.log("peanutlab:onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CookieSyncManager.getInstance().sync();
            // After an error retryUrl is still set, so a finish callback for the failed load does
            // not put the web view back over the error panel.
            if (retryUrl == null) {
                webView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Records the failed URL for the retry button and marks the error state that
            // onPageFinished checks.
            retryUrl = failingUrl;
            loadingIndicator.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorLabel.setText(R.string.connection_problem);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
