/*
 * Shows the detail page of a single gig in a web view, with its own toolbar title and coin
 * display. The arguments supply the id, link and title. The first load uses the link (linkMode),
 * and the edit menu item loads the task URL with tid (taskMode). After each page load, the client
 * reads the page's gigs_result as a GigsCreatedResponse. It uses it to update the title, the coin
 * display and the edit menu, and when a submitted id is present it broadcasts that id to the list
 * tab and finishes the activity. The bridge lets the page show alert dialogs and report completed
 * actions.
 */
package common.Gigs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.backend.model.GigsCreatedResponse;
import torvito.core.Analytics;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Logger;
import torvito.dialog.MooDialog;
import torvito.fragment.ExtendWebViewFragment;
import torvito.util.ResourcesUtil;

import com.google.gson.JsonSyntaxException;
import com.moo.joy.cronus.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GigsWebFragment extends ExtendWebViewFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BackgroundWorker.Callbacks, MooDialog.Listener {
    private WebView webView;
    private View rootView;
    private int gigsId;
    private String gigsLink;
    private String gigsTitle;
    private TextView titleView;
    private View coinContainer;
    private TextView coinView;
    private AppCompatActivity activity;
    private ActionBar actionBar;

    /**
     * These are the two modes accepted by buildUrl.
     */
    private final int linkMode = 0, taskMode = 1;
    private Map<String, String> extraHeaders = new HashMap<>();

    // set once the page reports a finished action; stops back navigation inside the web view
    private boolean actionCompleted;

    public static GigsWebFragment newInstance(Bundle args) {
        // A null argument becomes an empty bundle, so onCreate reads 0 and null instead of
        // failing.
        Bundle bundle = args == null ? new Bundle() : args;
        GigsWebFragment _fragment = new GigsWebFragment();
        _fragment.setArguments(bundle);
        return _fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            gigsId = bundle.getInt("gigs_id");
            gigsLink = bundle.getString("gigs_link");
            gigsTitle = bundle.getString("gigs_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gigs_webview, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity, because its support action bar becomes this
        // layout's toolbar.
        activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        actionBar = activity.getSupportActionBar();
        webView = (WebView) rootView.findViewById(R.id.web);

        coinContainer = rootView.findViewById(R.id.coin_container);
        coinView = (TextView) rootView.findViewById(R.id.coin);
        titleView = (TextView) rootView.findViewById(R.id.title);

        // A given title goes into the custom title view and the default title is hidden. Otherwise
        // both are left blank.
        if (actionBar != null) {
            if (gigsTitle != null && !gigsTitle.isEmpty()) {
                titleView.setText(gigsTitle);
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setTitle("");
                titleView.setText("");
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gigs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // linkMode makes a non-empty gigs link the first page. Without one, the base task URL is
        // loaded.
        webView.setWebViewClient(new GigsWebViewClient(rootView, buildUrl(linkMode), "gigs_webview_fragment.init"));
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.addJavascriptInterface(new GigsJsBridge(), "gigs");
        WebSettings settings = webView.getSettings();

        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_gigs_edit:
                // Hides the edit item while the edit page is shown. handleBackPressed or the next
                // page result can show it again.
                setHasOptionsMenu(false);
                webView.loadUrl(buildUrl(taskMode), extraHeaders);
                return true;
        }
        return false;
    }

    @Override
    public void onConfirm(String type) {

    }

    @Override
    public void onDismissed() {

    }

    /**
     * Returns true when it consumed the press by going back in the web view. Once actionCompleted
     * is set it returns false so the caller handles the press. Going back shows the edit menu
     * again only for an existing task.
     */
    public boolean handleBackPressed() {
        Logger.debug("webView.canGoBack():" + webView.canGoBack());
        if (webView != null && webView.canGoBack() && !actionCompleted) {
            titleView.setText("");
            setHasOptionsMenu(gigsId > 0);
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * With linkMode and the link "x" it returns "x". With taskMode and id 7 it returns
     * GIGS_TASK_URL plus "tid=7". Every other case, such as taskMode with id 0, returns
     * GIGS_TASK_URL unchanged.
     */
    private String buildUrl(int mode) {
        String result = Link.GIGS_TASK_URL;

        if (gigsLink != null && !gigsLink.isEmpty() && mode == linkMode) {
            result = gigsLink;
        } else if (gigsId > 0 && mode == taskMode) {
            result += "tid=" + gigsId;
        }

        return result;
    }

    public class GigsJsBridge extends CustomJavascriptInterface {
        @Override
        @JavascriptInterface
        public void popUp(String message) {
            // The wrapper applies the AlertDialog style, and the OK button only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialog));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @JavascriptInterface
        public void onActionComplete(String types) {
            actionCompleted = true;
            GigsActivity.refreshTabs(types);
        }
    }

    private class GigsWebViewClient extends CustomWebViewClient {
        public GigsWebViewClient(View rootView, String url, String init) {
            super(rootView, url, init);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // This runs after every finished load, including the edit page.
            evaluateJavascript("gigs_result", new EvalCallback() {
                @Override
                public void onResult(String value) {
                    // A null or empty result leaves the screen as it is.
                    if (value != null && !value.isEmpty()) {
                        try {
                            GigsCreatedResponse response = App.getGson().fromJson(value, GigsCreatedResponse.class);
                            // Gson returns null for a JSON null, and throwing here sends that case
                            // to the same catch as malformed JSON, which logs the value and
                            // finishes the activity.
                            if (response == null) throw new JsonSyntaxException("gigs_result is null");
                            titleView.setText(response.title);
                            gigsId = response.task_id;
                            // A positive task id means an existing task, so the coin display is
                            // hidden. Otherwise this is a new gig, and the title and coin display
                            // are shown only when coin is positive.
                            if (gigsId > 0) {
                                coinContainer.setVisibility(View.GONE);
                            } else {
                                if (response.coin > 0) {
                                    titleView.setVisibility(View.VISIBLE);
                                    titleView.setText(ResourcesUtil.getString(R.string.gigs_new));
                                    coinContainer.setVisibility(View.VISIBLE);
                                    // Formatting uses US grouping, so 12345 becomes "12,345", and
                                    // the same string is stored as the profile coin.
                                    coinView.setText(NumberFormat.getNumberInstance(Locale.US).format(response.coin));
                                    ProfileBackend.updateStoredCoin(NumberFormat.getNumberInstance(Locale.US).format(response.coin));
                                }

                                // This runs after the coin update, so a positive current_coin
                                // replaces the stored value.
                                if (response.current_coin > 0) {
                                    ProfileBackend.updateStoredCoin(NumberFormat.getNumberInstance(Locale.US).format(response.current_coin));
                                }
                            }

                            // The edit item is offered only for an existing task.
                            setHasOptionsMenu(gigsId > 0);

                            // The list tab of type 0 receives this id and passes it to setDraw on
                            // its next onResume. This screen then closes.
                            if (response.submitted_id > 0 && getActivity() != null && !getActivity().isFinishing()) {
                                Intent send = new Intent("gigs_task_id_receiver");
                                send.putExtra("submitted_task_id", response.submitted_id);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(send);
                                getActivity().finish();
                            }
                        } catch (JsonSyntaxException e) {
                            Analytics.trackWebEvent("GigsWebViewFragment", "onPageFinished", value);
                            if (getActivity() != null) getActivity().finish();
                        }
                    }
                }
            });
        }
    }
}
