/*
 * Hosts the redeem web page in a WebView, loading either the "url" argument or Link.REDEEM_URL
 * with device, network and locale query parameters appended. After each page load, the nested
 * client hands "moolocker" to evaluateJavascript and parses any non-empty result as a
 * RedeemResponse. That response can update the cached profile's coin and gem strings, and when its
 * redeem flag is set it broadcasts "webview.receiver" and "luck_draw_finish" and finishes the
 * activity. Between onAttach and onDetach, the fragment itself listens for "webview.receiver" and
 * calls onRetry on each one.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import torvito.activity.ProfileActivity;
import torvito.backend.Link;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.RedeemResponse;
import torvito.common.Countries;
import torvito.core.App;
import torvito.core.BackgroundWorker;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RedeemWebViewFragment extends ExtendWebViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BackgroundWorker.Callbacks {

    private View rootView;
    /**
     * An optional override for the base URL; its presence also turns on the up button.
     */
    private String argUrl;
    private WebView webView;
    /**
     * Built in onCreateView, so it is already set when onViewCreated gives it to the client.
     */
    private String urlWithParams;

    public static RedeemWebViewFragment newInstance(Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }

        RedeemWebViewFragment f = new RedeemWebViewFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The parameter is reused to hold the arguments; saved state is not read after the super
        // call.
        bundle = getArguments();
        if (bundle != null) {
            argUrl = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        rootView = inflater.inflate(R.layout.fragment_cashback_webview, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (ab != null) {
            ab.setTitle("");
            // The up navigation is shown only when a URL argument was passed.
            if (argUrl != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }
        }

        webView = (WebView) rootView.findViewById(R.id.web);
        urlWithParams = buildUrl();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        webView.setWebViewClient(new CashoutCustomWebViewClient(rootView, urlWithParams, "redeem_fragment.init"));
        webView.setWebChromeClient(new CustomWebChromeClient());
        // The page reaches this interface under the name "cashout".
        webView.addJavascriptInterface(new CashoutCustomJavascriptInterface(), "cashout");
    }

    private class CashoutCustomJavascriptInterface extends CustomJavascriptInterface {

    }

    private class CashoutCustomWebViewClient extends CustomWebViewClient {

        public CashoutCustomWebViewClient(View rootView, String url, String initKey) {
            super(rootView, url, initKey);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("redeem:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            evaluateJavascript("moolocker", new EvalCallback() {

                // Starts false for each page load, since a new callback is made in every
                // onPageFinished. An empty result leaves it false, and nothing is parsed.
                boolean resultReceived;

                @Override
                public void onResult(String value) {

                    if (!value.isEmpty()) {
                        resultReceived = true;
                    }

                    if (resultReceived) {

                        boolean hasChanged = false;

                        Logger.debug("value:" + value);

                        RedeemResponse response = App.getGson().fromJson(value, RedeemResponse.class);
                        // Records the credited amount and the page URL's "cty" query parameter for
                        // ProfileActivity; a URL ending in "?cty=abc" gives type "abc", and a URL
                        // without the parameter gives null.
                        if (response.credits > 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("amount", response.credits);

                            Uri uri = Uri.parse(url);
                            map.put("type", uri.getQueryParameter("cty"));

                            ProfileActivity.setRedeemAttributes(map);

                            ProfileResponse profileResponse = ProfileBackend.loadProfile();

                            if (profileResponse != null) {
                                // Stored as US-grouped strings; for example, 12345 coins become
                                // "12,345". The spin-wheel screen shows these strings as they are.
                                profileResponse.profile.coin = NumberFormat.getNumberInstance(Locale.US).format(response.coins);
                                profileResponse.profile.gems = NumberFormat.getNumberInstance(Locale.US).format(response.gems);
                                hasChanged = true;
                            }

                            if (hasChanged) {
                                // ProfileBackend.getUid() must hold a decimal integer string,
                                // because it is parsed with Integer.parseInt before saving.
                                ProfileBackend.saveProfile(App.getGson().toJson(profileResponse), Integer.parseInt(ProfileBackend.getUid()));
                            }
                        }
                        // Checked separately from credits, so a redeem with zero credits still
                        // closes the screen.
                        if (response.redeem) {

                            // Go back the webview

                            Intent intent = new Intent("webview.receiver");
                            // This extra asks receivers to scroll the redeem tab back to the top;
                            // this fragment's own receiver also gets the broadcast.
                            intent.putExtra("redeem_tab_scroll_top", true);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            if (url != null) {
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("luck_draw_finish"));
                            }
                            getActivity().finish();
                        }
                    }
                }
            });
        }
    }

    public boolean tabRefreshPending = false;
    private boolean redeemHandled = false;
    /**
     * Calls onRetry only while a context is attached, so a broadcast arriving after detach does
     * nothing.
     */
    private BroadcastReceiver redeemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("redeem:mRedeemReceiver:" + (getContext() != null));
            if (getContext() != null) {
                onRetry();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach on the same LocalBroadcastManager; the two
        // calls must stay paired.
        LocalBroadcastManager.getInstance(context).registerReceiver(redeemReceiver, new IntentFilter("webview.receiver"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(redeemReceiver);
    }

    /**
     * The dial code is added only when the country code is found in Countries; for example, a dial
     * code of 44 gives dc=+44. imei is added only for a non-null device id, and dbg=1 only in
     * debug builds.
     */
    private String buildUrl() {

        Map<String, String> params = new HashMap<String, String>();
        int i = Countries.indexOf(Utils.getCountryCode());
        if (i >= 0) {
            params.put("dc", "+" + Countries.dialCodes[i]);
        }

        params.put("sp", Utils.getNetworkOperatorName());
        params.put("pms", Utils.getDeviceInfo());
        params.put("coapp", Utils.getPackageName() + "(" + Utils.getVersionName() + ")");

        params.put("tz", Utils.getTimeZoneName());
        params.put("from", Config.getAppName());

        String deviceId = Utils.getDeviceId();
        if (deviceId != null) {
            params.put("imei", deviceId);
        }

        if (Config.DEBUG) {
            params.put("dbg", "1");
        }

        String base = argUrl != null ? argUrl : Link.REDEEM_URL;
        // Picks the separator from the base: "/redeem" gets "?" and "/redeem?a=1" gets "&", so
        // existing parameters survive.
        return base + (base.contains("?") ? "&" : "?") + Utils.buildQueryString(params);

    }
}
