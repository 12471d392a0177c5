/*
 * Shows the spin-wheel web page in a WebView under a toolbar that displays the coin and gem
 * totals, using the "spin_url" argument or Link.SPIN_WHEEL_URL. onCreateView sets the toolbar as
 * the action bar and reveals the coin and gem containers. onViewCreated attaches a client that
 * copies each loaded page's title into the action bar, and exposes a JavaScript interface named
 * "play". onResume refreshes the totals from the cached profile each time the fragment returns to
 * the foreground.
 */
package torvito.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.core.Analytics;

import com.moo.joy.cronus.R;

public class SpinWheelWebViewFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private String spinUrl;
    private WebView webView;
    private View rootView;
    /**
     * Kept from onCreateView so the client's onPageFinished can reach the action bar.
     */
    private AppCompatActivity activity;

    public static SpinWheelWebViewFragment newInstance(Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }

        SpinWheelWebViewFragment f = new SpinWheelWebViewFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            spinUrl = bundle.getString("spin_url");
        }

        // A missing argument or a missing key both fall back to the default spin URL.
        if (spinUrl == null) {
            spinUrl = Link.SPIN_WHEEL_URL;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_spin_webview, container, false);

        // Recorded each time the view is created, not only on the first show.
        Analytics.trackScreen("SpinWheelWebViewFragment");

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar ab = activity.getSupportActionBar();

        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        webView = (WebView) rootView.findViewById(R.id.web);

        rootView.findViewById(R.id.coin_container).setVisibility(View.VISIBLE);
        // coinView and gemsView are fields of the parent class; they are filled in onResume.
        coinView = (TextView) rootView.findViewById(R.id.total_coin);

        rootView.findViewById(R.id.gem_container).setVisibility(View.VISIBLE);
        gemsView = (TextView) rootView.findViewById(R.id.total_gem);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.setWebViewClient(new PlayCustomWebViewClient(rootView, spinUrl, "SpinWheelWebViewFragment.init"));
        webView.addJavascriptInterface(new PlayJavascriptInterface(), "play");
    }

    public class PlayJavascriptInterface extends CustomJavascriptInterface {

    }

    private class PlayCustomWebViewClient extends CustomWebViewClient {

        public PlayCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The action bar can be null, in which case the page title is not shown.
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(view.getTitle());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the items from menu_play after whatever the parent added.
        inflater.inflate(R.menu.menu_play, menu);

    }

    @Override
    public void onResume() {
        super.onResume();

        ProfileResponse response = ProfileBackend.loadProfile();

        // Without a cached profile the totals keep their previous text. The values are
        // pre-formatted strings, so they are shown as stored.
        if (response != null && response.profile != null) {
            if (coinView != null) {
                coinView.setText(response.profile.coin);
            }

            if (gemsView != null) {
                gemsView.setText(response.profile.gems);
            }
        }
    }
}
