/*
 * Shows a web page in one of two modes chosen by the "url" and "title" arguments. With both set,
 * it loads that fixed url in a scrolling layout with no toolbar title. With both absent, it shows
 * the cashback listing with a search menu. Each submitted search rebuilds the listing url with a
 * kw parameter and loads it, and after every load the web view client sets the title from that
 * parameter. Page scripts reach the fragment through the "cashback" bridge: a tapped cashback link
 * is stored and a confirmation dialog is shown, and confirming it opens the stored page in
 * WebviewActivity.
 */
package torvito.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import torvito.activity.WebviewActivity;
import torvito.backend.Link;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.dialog.MooDialog;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

import java.util.Map;

/**
 * Web view fragment for the cashback screen. Loads either the given
 * url or the cashback page, optionally filtered by a search keyword.
 */
public class CashbackWebViewFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, View.OnClickListener, View.OnFocusChangeListener, BackgroundWorker.Callbacks, MooDialog.Listener {

    /**
     * Null until onCreateView runs, which is why navigateBack checks it first.
     */
    private WebView webView;

    /**
     * argUrl and argTitle choose the mode; query only affects the listing mode, where both of them
     * are null.
     */
    private String argUrl;
    private String argTitle;
    private String query;

    /**
     * Filled by performClick from the last tapped cashback link and read by openCashbackPage once
     * the dialog is confirmed.
     */
    private String cashbackTitle;
    private String cashbackUrl;

    private View rootView;
    private MenuItem searchItem;
    private SearchView searchView;

    /**
     * Only fragment_cashback_webview has this view, so it stays null in the listing layout and
     * onPageFinished checks it before scrolling.
     */
    private NestedScrollView scrollView;

    /**
     * A null bundle is replaced by an empty one, so getArguments is non-null and onCreate's
     * lookups just give nulls.
     */
    public static CashbackWebViewFragment newInstance(Bundle bundle) {
        CashbackWebViewFragment fragment = new CashbackWebViewFragment();
        bundle = bundle == null ? new Bundle() : bundle;

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called; the search menu is then added only in
        // listing mode.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            argUrl = args.getString("url");
            argTitle = args.getString("title");
            query = args.getString("query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments present selects the scrolling layout. If only one is set, the offer
        // layout is used, but the later checks need both to be null, so no query title, search
        // menu or kw title update applies.
        if (argUrl != null && argTitle != null) {
            rootView = inflater.inflate(R.layout.fragment_cashback_webview, container, false);
            scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_offer_webview, container, false);
        }
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Listing mode shows the query, possibly null, until onPageFinished replaces it with
            // the kw parameter of the loaded url.
            if (argUrl == null && argTitle == null) {
                actionBar.setTitle(query);
                actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
            } else {
                actionBar.setTitle(null);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        webView = (WebView) rootView.findViewById(R.id.web);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The starting url from buildUrl() is passed to the client.
        webView.setWebViewClient(new CustomWebViewClient(rootView, buildUrl(), "cashback_webview.init"));

        final WebSettings settings = webView.getSettings();
        // JavaScript must be on, otherwise page scripts cannot reach the "cashback" bridge
        // registered below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.addJavascriptInterface(new CashbackJavascriptInterface(), "cashback");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (argUrl == null && argTitle == null) {
            inflater.inflate(R.menu.menu_cashback, menu);

            searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

                if (searchView != null) {
                    SearchView.SearchAutoComplete txt = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                    // The hint is whitened to stay readable on the primary-coloured bar set in
                    // onCreateView.
                    if (txt != null) txt.setHintTextColor(Color.WHITE);

                    searchView.setIconifiedByDefault(true);
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnQueryTextFocusChangeListener(this);
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // In listing mode this gives CASHBACK_URL?kw= plus the encoded text, e.g. "red shoes"
        // loads CASHBACK_URL?kw=red%20shoes. An empty submit loads CASHBACK_URL?kw= and titles the
        // bar with R.string.cashback.
        String searchUrl = buildUrl(query);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(query.isEmpty() ? getString(R.string.cashback) : query);
        loadUrl(searchUrl);
        MenuItemCompat.collapseActionView(searchItem);

        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // False leaves typing to the SearchView's default handling; pages load only on submit.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Collapses the search so it is not left expanded; searchItem is null in the fixed-page
        // mode, where no menu is inflated.
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    /**
     * Steps back in the web view history; returns whether it could.
     */
    public boolean navigateBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private String buildUrl() {
        return buildUrl(query);
    }

    /**
     * With no url argument, the result is CASHBACK_URL plus "?kw=" and the encoded query, or nothing when
     * the query is null. A given url ignores the query. In debug builds it gains dbg=1, so "a?b=1"
     * becomes "a?b=1&dbg=1" and "a" becomes "a?dbg=1".
     */
    private String buildUrl(String query) {
        String url = argUrl;
        if (url == null) {
            url = Link.CASHBACK_URL + (query == null ? "" : "?kw=" + Uri.encode(query));
        } else if (Config.DEBUG) {
            // debug for cashback
            url += url.contains("?") ? "&" : "?";
            url += "dbg=1";
        }
        return url;
    }

    /**
     * Opens the link stored by the last performClick, tagged as a cashback page. If no click
     * stored one, the url and title extras are null.
     */
    public void openCashbackPage() {
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.putExtra("webview.type.page", "cashback_page");
        intent.putExtra("url", cashbackUrl);
        intent.putExtra("title", cashbackTitle);
        startActivity(intent);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus sets the hint; losing it collapses the item, so tapping away closes the
        // search field.
        if (hasFocus) {
            searchView.setQueryHint(getString(R.string.search));
        } else {
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    /**
     * Exposed to page scripts as "cashback"; it overrides the base performClick so that a
     * confirmation dialog comes before cashback links.
     */
    public class CashbackJavascriptInterface extends ExtendWebViewFragment.CustomJavascriptInterface {
        public CashbackJavascriptInterface() {
            super();
        }

        @Override
        @JavascriptInterface
        public void performClick(String title, String link) {
            // Links containing "/cashback" are stored first for openCashbackPage. While the
            // "dialog_cashback" flag is false, which is its default, the dialog is shown and the
            // link is not opened now. Once the flag is true, the link goes to openUrl like any
            // other.
            if (link.contains("/cashback")) {
                cashbackTitle = title;
                cashbackUrl = link;
                SharedPreferencesUtil preferences = new SharedPreferencesUtil(getContext());

                if (!preferences.getBoolean("dialog_cashback", false)) {
                    Bundle args = new Bundle();
                    args.putString("dialog_type", "dialog_cashback");

                    // The fragment is the dialog's listener, so a confirmation arrives in
                    // onConfirm.
                    MooDialog dialog = MooDialog.newInstance(CashbackWebViewFragment.this, args);
                    dialog.show(getActivity().getSupportFragmentManager(), "cashback_dialog");
                    return;
                }
            }
            super.openUrl(link, title);
        }
    }

    /**
     * Dismissing does nothing, so the stored link stays unopened.
     */
    @Override
    public void onDismissed() {
    }

    @Override
    public void onConfirm(String type) {
        // Only the "dialog_cashback" type opens the stored page; other types are ignored.
        switch (type) {
            case "dialog_cashback" : {
                openCashbackPage();
            }
        }
    }

    /**
     * Extends the base client with cookie syncing, a scroll reset and a title update after each
     * page load.
     */
    public class CustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {
        public CustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("onPageFinished, url=" + url);

            // Flushes cookies the page set to persistent storage.
            CookieSyncManager.getInstance().sync();

            // Returns the scroll layout to the top so each new page starts at its beginning, then
            // shows the web view.
            if (scrollView != null) scrollView.fullScroll(View.FOCUS_UP);
            webView.setVisibility(View.VISIBLE);

            // In listing mode the title follows the loaded url: ...?kw=shoes gives "shoes", while
            // a missing or empty kw, as after an empty search, gives R.string.cashback.
            if (argUrl == null && argTitle == null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    Map<String, String> urlParams = Utils.parseUrlParams(url);
                    String kw = null;

                    if (urlParams.containsKey("kw")) {
                        kw = urlParams.get("kw");

                        if (kw == null || kw.isEmpty()) {
                            kw = null;
                        }
                    }
                    actionBar.setTitle(kw == null ? getString(R.string.cashback) : kw);
                }
            }
        }
    }
}
