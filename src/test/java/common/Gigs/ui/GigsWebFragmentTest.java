package common.Gigs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvito.activity.WebviewActivityTest.answer;
import static torvito.activity.WebviewActivityTest.loaded;
import static torvito.activity.WebviewActivityTest.open;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.moo.joy.cronus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import torvito.ServerRule;
import torvito.activity.WebviewActivity;
import torvito.backend.ProfileBackend;

/** The gig page WebviewActivity shows for page type "gigs". */
@RunWith(RobolectricTestRunner.class)
public class GigsWebFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    private WebviewActivity page;

    /** Opens a gig page and finishes its load, so it asks the page for gigs_result. */
    private View openFinishedPage() throws Exception {
        page = open("gigs", "gigs_link", "http://app.example/task/?tid=5");
        // A real WebView sets the cookie sync up when it is made; Robolectric's does not.
        CookieSyncManager.createInstance(page);
        View root = page.getWindow().getDecorView();
        ShadowWebView web = loaded(root);
        web.getWebViewClient().onPageFinished((WebView) root.findViewById(R.id.web), web.getLastLoadedUrl());
        return root;
    }

    /** The page's gigs_result sets the title and coins; its finished action reloads the tabs it names. */
    @Test
    public void gigResultUpdatesTitleAndCoinsAndRefreshesTabs() throws Exception {
        server.signIn("100001");
        new ProfileBackend(RuntimeEnvironment.getApplication()).fetchProfile(null);
        GigsActivity gigs = GigsActivityTest.openGigs(server, false);
        ShadowWebView openTab = loaded(((GigsPagerAdapter) ((ViewPager) gigs.findViewById(R.id.viewpager))
                .getAdapter()).getItem(0).getView());
        View root = openFinishedPage();

        answer(root, "{\"title\":\"Logo design\",\"task_id\":0,\"coin\":1500,\"current_coin\":2700}");

        assertEquals("New gig", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals("1,500", ((TextView) root.findViewById(R.id.coin)).getText().toString());
        assertEquals("2,700", ProfileBackend.loadProfile().profile.coin);
        int reloads = openTab.getReloadInvocations();
        ShadowWebView web = loaded(root);
        ((GigsWebFragment.GigsJsBridge) web.getJavascriptInterface("gigs")).onActionComplete("open");
        ShadowLooper.idleMainLooper();
        assertEquals(reloads + 1, openTab.getReloadInvocations());
    }

    /** A result that is not JSON, or is JSON null, closes the page instead of crashing. */
    @Test
    public void unreadableResultClosesThePage() throws Exception {
        for (String value : new String[]{"not json", "null"}) {
            View root = openFinishedPage();

            answer(root, value);

            assertTrue(value, page.isFinishing());
        }
    }
}
