/*
 * Supplies the fragments and titles for a tabbed profile pager, kept as two parallel lists where
 * the title at each index names the fragment at that index. The constructor fills a fixed tab set
 * chosen by build flags. refreshTabs later inserts or appends tabs based on the cached notice,
 * then notifies the pager. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged recreates the pages from the lists. instantiateItem records each fragment
 * by position, and getTabPosition finds a tab by mapping a short name to its title.
 */
package torvito.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.core.Config;
import torvito.fragment.CashbackWebViewFragment;
import torvito.fragment.HistoryTabFragment;
import torvito.fragment.InviteTabFragment;
import torvito.fragment.LuckyDrawTabFragment;
import torvito.fragment.ProfileCommunityTabFragment;
import torvito.fragment.ProfilePlayTabFragment;
import torvito.fragment.RedeemWebViewFragment;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

import common.EarnTab.ui.EarnTabFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends FragmentStatePagerAdapter {
    private final Context context;

    /**
     * Must stay the same length and order as titles, since getPageTitle and getTabPosition index
     * titles while the pager indexes fragments.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Filled by instantiateItem; entries are added or overwritten here, never removed.
     */
    private SparseArray<Fragment> fragmentsByPosition = new SparseArray<Fragment>();

    /**
     * initTabs gets the constructor's context directly because the field is assigned only after it
     * runs.
     */
    public ProfileAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragments.clear();
        this.titles.clear();
        initTabs(context);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for an empty list or a position past the end, instead of throwing.
        if (fragments.size() == 0)
            return null;

        if (position >= fragments.size())
            return null;

        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Empties the fragment list without notifying the pager.
     */
    public void clearFragments() {
        fragments.clear();
    }

    /**
     * This method only inserts or appends, so tabs from earlier calls stay in place.
     */
    public void refreshTabs() {
        NoticeResponse notice = NoticeBackend.getCachedNotice();
        // This branch adds a single redeem tab at the front.
        if (Config.IS_MOOLUCK && notice != null && notice.is_police) {
            fragments.add(0, RedeemWebViewFragment.newInstance(null));
            titles.add(
                    0, ResourcesUtil.getString(R.string.redeem_tab_title));
        } else if (Config.IS_MOOJOY && notice != null) {
            // Starting from no tabs, a non-police notice that allows invites, with a context that
            // is a play listener, ends as redeem, play, earn, invite, community.
            if (!notice.is_police) {
                titles.add(
                        0, ResourcesUtil.getString(R.string.redeem_tab_title));
                fragments.add(
                        0, RedeemWebViewFragment.newInstance(null));

                titles.add(ResourcesUtil.getString(R.string.earn));
                fragments.add(EarnTabFragment.newInstance(null));

                if (notice.allow_invite) {
                    titles.add(ResourcesUtil.getString(R.string.notification_invite));
                    fragments.add(InviteTabFragment.newInstance(null));
                }

                titles.add(ResourcesUtil.getString(R.string.community));
                fragments.add(ProfileCommunityTabFragment.newInstance(null));
            }

            // Play goes right after the redeem tab when one was just added, otherwise at the
            // front.
            int index = !notice.is_police ? 1 : 0;

            // The play fragment needs the context as its listener. Without one there is no play
            // tab, so its title is added only with the fragment.
            if (context instanceof ProfilePlayTabFragment.Listener) {
                titles.add(
                        index, ResourcesUtil.getString(R.string.play_tab_title));
                fragments.add(
                        index, ProfilePlayTabFragment.newInstance(
                                null, (ProfilePlayTabFragment.Listener) context));
            }
        }

        // Existing pages are rebuilt here because getItemPosition returns POSITION_NONE.
        notifyDataSetChanged();
    }

    private void initTabs(Context context) {
        // The build flags pick one fixed tab set. When neither branch applies, the pager starts
        // empty until refreshTabs runs.
        if (Config.IS_MOOBUCKS) {
            titles.add(ResourcesUtil.getString(R.string.redeem_tab_title));
            titles.add(ResourcesUtil.getString(R.string.shop));
            titles.add(ResourcesUtil.getString(R.string.history));

            fragments.add(RedeemWebViewFragment.newInstance(null));
            fragments.add(CashbackWebViewFragment.newInstance(null));
            fragments.add(HistoryTabFragment.newInstance(null));
        } else if (!Config.IS_MOOJOY && Config.IS_MOOLUCK) {
            titles.add(ResourcesUtil.getString(R.string.draws));
            titles.add(ResourcesUtil.getString(R.string.winners));
            titles.add(ResourcesUtil.getString(R.string.history));

            Bundle bundle = new Bundle();
            // The tab type values do not follow tab order: draws use 0, winners 2 and history 1.
            bundle.putInt("lucky_draw_tab_type", 0);
            fragments.add(LuckyDrawTabFragment.newInstance(bundle));

            bundle = new Bundle();
            bundle.putInt("lucky_draw_tab_type", 2);
            fragments.add(LuckyDrawTabFragment.newInstance(bundle));

            bundle = new Bundle();
            bundle.putInt("lucky_draw_tab_type", 1);
            fragments.add(LuckyDrawTabFragment.newInstance(bundle));
        }
    }

    /**
     * Ignores saved pager state, so after recreation pages come from the fragment list rather than
     * from saved fragment state.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated on notifyDataSetChanged()
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment it already holds instead of calling getItem, so the
        // stored reference is the fragment the pager really shows.
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        fragmentsByPosition.put(position, frag);
        return frag;
    }

    public SparseArray<Fragment> getRegisteredFragments() {
        return fragmentsByPosition;
    }

    /**
     * Maps short names to titles, with shop and cashback as aliases and offer and earn as aliases.
     * Returns the index of the first tab with that title, or -1 if no tab has it.
     */
    public int getTabPosition(String tabName) {
        String title = "";
        switch (tabName) {
            case "redeem":
                title = ResourcesUtil.getString(R.string.redeem_tab_title);
                break;
            case "invite":
                title = ResourcesUtil.getString(R.string.notification_invite);
                break;
            case "play":
                title = ResourcesUtil.getString(R.string.play_tab_title);
                break;
            case "history":
                title = ResourcesUtil.getString(R.string.history);
                break;
            case "shop":
            case "cashback":
                title = ResourcesUtil.getString(R.string.shop);
                break;
            case "offer":
            case "earn":
                title = ResourcesUtil.getString(R.string.earn);
                break;
            case "community":
                title = ResourcesUtil.getString(R.string.community);
                break;
            case "draws":
                title = ResourcesUtil.getString(R.string.draws);
                break;
            case "winners":
                title = ResourcesUtil.getString(R.string.winners);
                break;
            default:
                break;
        }

        return titles.indexOf(title);
    }

    public void setupTabViews(TabLayout tabLayout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only tabs that already exist in the TabLayout get a fresh custom view, so this must run
        // after the layout's tabs are created.
        for (int i = 0; i < titles.size(); ++i) {
            if (tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(inflater.inflate(R.layout.custom_tab_view, null));
            }
        }
    }
}
