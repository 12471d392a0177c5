package common.Gigs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.activity.WebviewActivityTest.loaded;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.moo.joy.cronus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import torvito.ServerRule;
import torvito.activity.WebviewActivity;
import torvito.backend.NoticeBackend;

@RunWith(RobolectricTestRunner.class)
public class GigsActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    static GigsActivity openGigs(ServerRule server, boolean staff) {
        return gigsScreen(server, staff).get();
    }

    private static ActivityController<GigsActivity> gigsScreen(ServerRule server, boolean staff) {
        server.state().notice.addProperty("is_staff", staff);
        new NoticeBackend().fetchNotice();
        // A device's WebView makes CookieSyncManager usable (the tabs' onPause syncs); Robolectric's needs this
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(GigsActivity.class).setup();
    }

    /** The tab of each position loads its task list page over https; members see two tabs, staff four. */
    @Test
    public void tabsLoadTheirTaskListsAndStaffSeeCreatedAndEnded() throws Exception {
        String[][] cases = {{"false", "All:0", "Submitted:3"},
                {"true", "All:0", "Submitted:3", "Created:1", "Ended:2"}};
        for (String[] tabs : cases) {
            GigsActivity activity = openGigs(server, Boolean.parseBoolean(tabs[0]));
            TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
            GigsPagerAdapter adapter = (GigsPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
            assertEquals(tabs.length - 1, tabLayout.getTabCount());
            for (int i = 1; i < tabs.length; i++) {
                String[] tab = tabs[i].split(":");
                assertEquals(tab[0], tabLayout.getTabAt(i - 1).getText().toString());
                String url = loaded(adapter.getItem(i - 1).getView()).getLastLoadedUrl();
                assertTrue(url, url.startsWith("https://") && url.endsWith("/tasks/?ty=" + tab[1]));
            }
            assertEquals(tabs[0].equals("true"), activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        }
    }

    /** A recreated screen's restored tabs keep their lists, and a finished gig action reloads the shown tab. */
    @Test
    public void recreatedTabsKeepTheirListsAndReloadAfterAnAction() throws Exception {
        GigsActivity activity = gigsScreen(server, false).recreate().get();
        String[] types = {"0", "3"};
        for (int i = 0; i < types.length; i++) {
            String url = loaded(tab(activity, i).getView()).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/tasks/?ty=" + types[i]));
        }
        ShadowWebView openTab = loaded(tab(activity, 0).getView());
        int reloads = openTab.getReloadInvocations();
        GigsActivity.refreshTabs("open");
        ShadowLooper.idleMainLooper();
        assertEquals(reloads + 1, openTab.getReloadInvocations());
    }

    private static Fragment tab(GigsActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** The fab opens the new gig page, also after the screen was paused and resumed without being stopped. */
    @Test
    public void fabOpensTheNewGigPage() {
        GigsActivity activity = gigsScreen(server, true).pause().resume().get();

        activity.findViewById(R.id.fab).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gigs", next.getStringExtra("webview.type.page"));
        assertEquals("New gig", next.getStringExtra("gigs_title"));
    }
}
