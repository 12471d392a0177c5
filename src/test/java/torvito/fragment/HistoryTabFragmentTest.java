package torvito.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static torvito.ServerRule.await;
import static torvito.fragment.InviteTabFragmentTest.awaitTexts;
import static torvito.fragment.InviteTabFragmentTest.tabView;
import static torvito.fragment.InviteTabFragmentTest.texts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieSyncManager;

import com.moo.joy.cronus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import server.State;
import torvito.ServerRule;
import torvito.activity.PendingActivity;
import torvito.activity.ProfileActivity;

/** The history tab of the shop build's main screen, fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class HistoryTabFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ActivityController<ProfileActivity> controller;
    private ProfileActivity activity;

    @Before
    public void shopBuild() {
        // On a device constructing the shop tab's WebView allows CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        torvito.core.Config.IS_MOOJOY = false;
        torvito.core.Config.IS_MOOBUCKS = true;
    }

    @After
    public void earnBuild() {
        controller.pause().stop().destroy();
        torvito.core.Config.IS_MOOJOY = true;
        torvito.core.Config.IS_MOOBUCKS = false;
    }

    private void openHistoryTab(String sid) {
        server.signIn(sid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("profile.viewpager.page", "history");
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void listsPendingAndCompletedCashbacks() throws Exception {
        openHistoryTab("100001");
        awaitTexts(activity, HistoryTabFragment.class, "Pending", "Shoe store order", "Completed", "Book store order");
    }

    @Test
    public void anEmptyHistoryShowsItsEmptyText() throws Exception {
        openHistoryTab("100002");
        awaitTexts(activity, HistoryTabFragment.class, activity.getString(R.string.history_tab_empty));
    }

    @Test
    public void headerTapOpensThePendingList() throws Exception {
        // Six pending cashbacks: the tab lists five and its header offers the full list.
        for (int i = 1; i <= 5; i++) {
            State.Cashback cashback = new State.Cashback();
            cashback.title = "Order " + i;
            cashback.coins = 10 * i;
            cashback.timestamp = 1700000000 + i;
            cashback.status = "pending";
            server.state().member(1001).cashbacks.add(cashback);
        }
        openHistoryTab("100001");
        awaitTexts(activity, HistoryTabFragment.class, "Order 5", "See all");
        tabView(activity, HistoryTabFragment.class).findViewById(R.id.tap).performClick();

        Intent pending = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, pending.getIntExtra("type", 0));
        final PendingActivity list = Robolectric.buildActivity(PendingActivity.class, pending).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.getWindow().getDecorView()).contains("Shoe store order");
            }
        });
        assertEquals(6, ((RecyclerView) list.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }
}
