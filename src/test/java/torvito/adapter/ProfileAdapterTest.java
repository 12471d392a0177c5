package torvito.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import torvito.core.Config;
import torvito.fragment.CashbackWebViewFragment;
import torvito.fragment.InviteTabFragment;

/** The shop and lucky-draw flavours get their own tab sets (the earn app's come with the notice). */
@RunWith(RobolectricTestRunner.class)
public class ProfileAdapterTest {

    @After
    public void earnApp() {
        Config.IS_MOOJOY = true;
        Config.IS_MOOBUCKS = false;
        Config.IS_MOOLUCK = false;
    }

    private static String titles(ProfileAdapter adapter) {
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i));
        }
        return titles.toString();
    }

    @Test
    public void flavourTabSets() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Config.IS_MOOJOY = false;
        Config.IS_MOOBUCKS = true;
        ProfileAdapter shop = new ProfileAdapter(activity.getSupportFragmentManager(), activity);
        assertEquals("[Redeem, Shop, History]", titles(shop));
        assertTrue(shop.getItem(shop.getTabPosition("cashback")) instanceof CashbackWebViewFragment);
        assertNull(shop.getItem(3));

        Config.IS_MOOBUCKS = false;
        Config.IS_MOOLUCK = true;
        ProfileAdapter draws = new ProfileAdapter(activity.getSupportFragmentManager(), activity);
        assertEquals("[Draws, Winners, History]", titles(draws));
        // Each draw tab has its own arguments: popular 0, winners 2, my draws 1
        assertEquals(0, draws.getItem(0).getArguments().getInt("lucky_draw_tab_type"));
        assertEquals(2, draws.getItem(1).getArguments().getInt("lucky_draw_tab_type"));
        assertEquals(1, draws.getItem(2).getArguments().getInt("lucky_draw_tab_type"));
    }

    /** The earn app's tabs for a context that is no play tab listener: no play title without its fragment. */
    @Test
    public void earnTabsWithoutPlayListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("update_response", "{\"allow_invite\":true}").commit();
        ProfileAdapter earn = new ProfileAdapter(activity.getSupportFragmentManager(), activity);
        earn.refreshTabs();
        assertEquals("[Redeem, Earn, Invite, Community]", titles(earn));
        assertTrue(earn.getItem(earn.getTabPosition("invite")) instanceof InviteTabFragment);
    }
}
