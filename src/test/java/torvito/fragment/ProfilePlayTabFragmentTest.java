package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvito.activity.WebviewActivityTest.loaded;
import static torvito.activity.WebviewActivityTest.open;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import torvito.ServerRule;
import torvito.backend.Link;
import torvito.backend.ProfileBackend;

/** The main screen's web tabs, hosted as ProfileActivity hosts them: they load once asked to. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePlayTabFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    public static class Host extends AppCompatActivity implements ProfilePlayTabFragment.Listener {
        int refreshed;

        @Override
        public void refresh() {
            refreshed++;
        }

        @Override
        public void onExitRequested() {
            finish();
        }
    }

    private static void add(Host host, Fragment... tabs) {
        LinearLayout root = new LinearLayout(host);
        host.setContentView(root);
        for (int i = 0; i < tabs.length; i++) {
            LinearLayout container = new LinearLayout(host);
            container.setId(1000 + i);
            root.addView(container);
            host.getSupportFragmentManager().beginTransaction().add(1000 + i, tabs[i]).commitNow();
        }
    }

    @Test
    public void playCommunityAndRedeemTabsLoadTheirPages() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ProfilePlayTabFragment play = ProfilePlayTabFragment.newInstance(null, host);
        ProfileCommunityTabFragment community = ProfileCommunityTabFragment.newInstance(null);
        RedeemWebViewFragment redeem = RedeemWebViewFragment.newInstance(null);
        add(host, play, community, redeem);
        play.loadIfNeeded();
        community.loadIfNeeded();

        assertEquals(Link.SPIN_WHEEL_URL, loaded(play.getView()).getLastLoadedUrl());
        assertEquals(Link.CHART_URL, loaded(community.getView()).getLastLoadedUrl());
        String url = loaded(redeem.getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Link.REDEEM_URL + "?") && url.contains("tz="));
    }

    @Test
    public void gemsSpentOnAGamePageReloadThePlayTabAndTheProfile() throws Exception {
        ProfileBackend.saveProfile("{\"success\":true,\"profile\":{\"uid\":7,\"coin\":\"10\",\"gems\":\"1\"}}", 7);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        ProfilePlayTabFragment play = ProfilePlayTabFragment.newInstance(null, controller.get());
        add(controller.get(), play);
        play.loadIfNeeded();
        ShadowWebView tab = loaded(play.getView());
        int reloads = tab.getReloadInvocations();
        int refreshed = controller.get().refreshed;

        ExtendWebViewFragment.CustomJavascriptInterface game = (ExtendWebViewFragment.CustomJavascriptInterface)
                loaded(open("spin_page", "spin_url", "http://app.portal.example/game/?play=1").getWindow().getDecorView()).getJavascriptInterface("play");
        game.updateGem(0, 10);
        ShadowLooper.idleMainLooper();

        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(reloads + 1, tab.getReloadInvocations());
        assertEquals(refreshed + 1, controller.get().refreshed);
    }
}
