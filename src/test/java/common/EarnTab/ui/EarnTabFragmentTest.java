package common.EarnTab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvito.activity.LoginActivityTest.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moo.joy.cronus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import torvito.ServerRule;
import torvito.activity.ProfileActivity;

/** The earn tab on the main screen, fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class EarnTabFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ProfileActivity activity;
    private RecyclerView feed;

    /** Signs member 1001 in and opens the main screen on the earn tab once its offers show. */
    private void openEarnTab() throws Exception {
        server.signIn("100001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("profile.viewpager.page", "earn");
        activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof EarnTabFragment && fragment.getView() != null) {
                        feed = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
                    }
                }
                return feed != null && texts(feed).contains("Puzzle Land") && count(AffiliateRenderer.class) == 5;
            }
        });
    }

    private int count(Class<?> type) {
        OfferFeedAdapter adapter = (OfferFeedAdapter) feed.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Offers (the member's install left out), gig categories, the gem row and partner rows. */
    @Test
    public void feedShowsOffersGigsGemRowPartnersAndAffiliates() throws Exception {
        openEarnTab();

        List<String> shown = texts(feed);
        assertTrue(shown.toString(), shown.contains("Fit Log") && !shown.contains("News Now"));
        assertTrue(shown.toString(), shown.contains("Writing") && shown.contains("App reviews"));
        assertTrue(shown.toString(), shown.contains("Claim your daily gem") && shown.contains("3"));
        assertTrue(shown.toString(), shown.contains("Partner offers") && shown.contains("600"));
        assertEquals(2, count(AdItem2.class));
        assertEquals(2, count(GigCatItem.class));
    }
}
