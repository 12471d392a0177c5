/*
 * Builds the gigs tab pages once and keeps titles and fragments in two parallel lists of the same
 * length. Everyone gets the all and submitted tabs; the created and ended tabs are added only when
 * the cached notice marks the user as staff.
 */
package common.Gigs.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

import java.util.ArrayList;
import java.util.List;

public class GigsPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> pageTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Tab positions map to gigs_type as follows: 0 all uses type 0, 1 submitted uses type 3, 2
     * created uses type 1, and 3 ended uses type 2. Only the first tab receives filter_link, and
     * only when it is non-null.
     */
    public GigsPagerAdapter(FragmentManager fragmentManager, String filter_link) {
        super(fragmentManager);
        pageTitles.add(ResourcesUtil.getString(R.string.gigs_all));
        pageTitles.add(ResourcesUtil.getString(R.string.gigs_submitted));

        NoticeResponse notice = NoticeBackend.getCachedNotice();
        if (notice != null && notice.is_staff){
            pageTitles.add(ResourcesUtil.getString(R.string.gigs_created));
            pageTitles.add(ResourcesUtil.getString(R.string.gigs_ended));
        }
        fragments.clear();

        Bundle bundle = new Bundle();
        if (filter_link != null){
            bundle.putString("filter_link", filter_link);
        }
        bundle.putInt("gigs_type", 0);
        fragments.add(GigsTabFragment.newInstance(bundle));

        bundle = new Bundle();
        bundle.putInt("gigs_type", 3);
        fragments.add(GigsTabFragment.newInstance(bundle));

        if (notice != null && notice.is_staff){
            bundle = new Bundle();
            bundle.putInt("gigs_type", 1);
            fragments.add(GigsTabFragment.newInstance(bundle));

            bundle = new Bundle();
            bundle.putInt("gigs_type", 2);
            fragments.add(GigsTabFragment.newInstance(bundle));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list yields null instead of throwing.
        if (fragments.size() == 0) return null;
        if (position >= fragments.size()){
            return null;
        }else{
            return fragments.get(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a recreate the pager shows the restored tab instead of the one getItem made, so that one is kept
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles were added in the same order as fragments, so every position below getCount has a
        // title.
        return pageTitles.get(position);
    }

    /**
     * POSITION_NONE makes any notifyDataSetChanged call remove and instantiate every page again,
     * rather than keeping them in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
