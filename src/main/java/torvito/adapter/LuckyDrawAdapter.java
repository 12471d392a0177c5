/*
 * Pager adapter for three lucky draw tabs, each a LuckyDrawTabFragment told its kind by the
 * "lucky_draw_tab_type" bundle value. Titles and fragments are two lists kept in the same order,
 * and getPageTitle indexes titles directly.
 */
package torvito.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import torvito.fragment.LuckyDrawTabFragment;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyDrawAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> titles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public LuckyDrawAdapter(FragmentManager fm){
        super(fm);

        titles.add(ResourcesUtil.getString(R.string.popular));
        titles.add(ResourcesUtil.getString(R.string.winners));
        titles.add(ResourcesUtil.getString(R.string.my_draw));

        fragments.clear();
        Bundle bundle = new Bundle();
        // The type values run 0, 2, 1 by position, so the second tab gets 2 and the third gets 1.
        // A new bundle per tab keeps the arguments apart.
        bundle.putInt("lucky_draw_tab_type", 0);
        fragments.add(LuckyDrawTabFragment.newInstance(bundle));

        bundle = new Bundle();
        bundle.putInt("lucky_draw_tab_type", 2);
        fragments.add(LuckyDrawTabFragment.newInstance(bundle));

        bundle = new Bundle();
        bundle.putInt("lucky_draw_tab_type", 1);
        fragments.add(LuckyDrawTabFragment.newInstance(bundle));
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for an empty list or a position past the end.
        if(fragments.size() == 0)
            return null;

        if(position >= fragments.size())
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
}
