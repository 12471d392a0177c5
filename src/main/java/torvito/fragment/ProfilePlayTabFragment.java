package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import torvito.backend.Link;
import torvito.dialog.PlayDialog;

import com.moo.joy.cronus.R;

/**
 * Play tab of the main screen: the games page (Link.SPIN_WHEEL_URL) with the "play" bridge. A game
 * opens as SpinWheelWebViewFragment in WebviewActivity, which reports gem changes through
 * updateGemState; the tab then reloads itself and the profile when it is shown again.
 */
public class ProfilePlayTabFragment extends ExtendWebViewFragment {

    public interface Listener {
        void refresh();
        void onExitRequested();
    }

    // Set by a game page; read when the tab resumes
    private static boolean gemStateChanged;
    private static String gemStateUrl;

    private Listener listener;
    private WebView webView;
    private View rootView;

    // Sent by the earn tab after a gem claim when it does not show PlayDialog itself
    BroadcastReceiver playVideoWatchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("play_vip_dialog_prompt", false) && getActivity() != null) {
                PlayDialog.newInstance(new Bundle())
                        .show(getActivity().getSupportFragmentManager(), "play_dialog");
            }
        }
    };

    public static ProfilePlayTabFragment newInstance(Bundle args, Listener listener) {
        ProfilePlayTabFragment fragment = new ProfilePlayTabFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * noGem: the member has no gems left; url: the game page that changed the gems (null when none).
     */
    public static void updateGemState(boolean noGem, String url) {
        gemStateChanged = true;
        gemStateUrl = noGem ? null : url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        // Loaded by ProfileActivity (loadIfNeeded) once the profile is there
        initialized = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebViewClient(new CustomWebViewClient(rootView, Link.SPIN_WHEEL_URL, "play_tab.init") {
        });
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.addJavascriptInterface(new CustomJavascriptInterface() {
        }, "play");
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playVideoWatchedReceiver, new IntentFilter("play_video_watched_receiver"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playVideoWatchedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gemStateChanged) {
            gemStateChanged = false;
            if (gemStateUrl == null || !gemStateUrl.equals(url)) {
                reloadPage();
            }
            if (listener != null) {
                listener.refresh();
            }
        }
    }
}
