package common.Gigs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvito.activity.WebviewActivityTest.loaded;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.moo.joy.cronus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torvito.ServerRule;
import torvito.activity.WebviewActivity;
import torvito.backend.NoticeBackend;

@RunWith(RobolectricTestRunner.class)
public class GigsActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    static GigsActivity openGigs(ServerRule server, boolean staff) {
        server.state().notice.addProperty("is_staff", staff);
        new NoticeBackend().fetchNotice();
        return Robolectric.buildActivity(GigsActivity.class).setup().get();
    }

    /** The tab of each position loads its task list page; members see two tabs, staff four. */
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
                assertTrue(url, url.endsWith("/tasks/?ty=" + tab[1]));
            }
            assertEquals(tabs[0].equals("true"), activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void fabOpensTheNewGigPage() {
        GigsActivity activity = openGigs(server, true);

        activity.findViewById(R.id.fab).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gigs", next.getStringExtra("webview.type.page"));
        assertEquals("New gig", next.getStringExtra("gigs_title"));
    }
}
