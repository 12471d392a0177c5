/*
 * Generic web page screen that loads the "url" argument in a WebView, with the base client and a
 * JavaScript interface named "webview". onCreate adds debug and Google flags to the URL,
 * onCreateView finds the toolbar and WebView, onViewCreated attaches the client, and
 * onActivityCreated makes the toolbar the action bar. The action bar shows the inherited title
 * field, or no title when that field is null.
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

import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

public class WebviewFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {
    private View rootView;
    private String pageUrl;
    private WebView webView;
    /**
     * Read from the "webview.profile.refresh" argument; it is false when the key is absent.
     */
    private boolean refreshProfile;
    private Toolbar toolbar;

    public static WebviewFragment newInstance(Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }

        WebviewFragment f = new WebviewFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        bundle = getArguments();
        if (bundle != null) {
            pageUrl = bundle.getString("url");

            if (Config.DEBUG) {
                // Appends with "&", so the passed URL is expected to carry a query string already;
                // "page?x=1" becomes "page?x=1&dbg=1&rua=google" when both flags are set.
                pageUrl += "&dbg=1";
            }
            if (Config.RUA_GOOGLE) {
                pageUrl += "&rua=google";
            }

            refreshProfile = bundle.getBoolean("webview.profile.refresh");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_offer_webview, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        webView = (WebView) rootView.findViewById(R.id.web);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // CustomWebViewClient here resolves to the nested subclass below, not directly to the
        // parent's class.
        webView.setWebViewClient(new CustomWebViewClient(rootView, pageUrl, "webview_fragment.init"));
        webView.addJavascriptInterface(new OtherWebViewJavascriptInterface(), "webview");
    }

    /**
     * Has the same name as the parent's client and adds only a constructor, so it behaves like the
     * base client.
     */
    public class CustomWebViewClient extends ExtendWebViewFragment.CustomWebViewClient {

        public CustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }
    }

    private class OtherWebViewJavascriptInterface extends CustomJavascriptInterface {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar was found in onCreateView, which runs before this callback, so it is set
        // here.
        activity.setSupportActionBar(toolbar);

        ActionBar ab = activity.getSupportActionBar();

        if (ab != null) {
            // title is inherited; when it is null, title display is switched off and both title
            // and subtitle are cleared.
            if (title != null) {
                ab.setTitle(title);
            } else {
                ab.setDisplayShowTitleEnabled(false);
                ab.setTitle("");
                ab.setSubtitle("");
            }

            // The bar always gets the primary color, whichever title branch ran.
            ab.setBackgroundDrawable(new ColorDrawable(ResourcesUtil.getColor(R.color.primary)));
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

    }
}
