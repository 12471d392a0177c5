package moo.locker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import moo.locker.activity.LockScreenActivity;
import moo.locker.view.LockScreenSearchView;
import moo.locker.view.LockscreenView;
import moo.locker.view.PinLockView;

/**
 * The lock screen's pages: search (0), ad (1) and unlock (2), each tagged "lockscreen" + its
 * position.
 */
public class LockscreenPagerAdapter extends PagerAdapter {
    public static final int AD_PAGE = 1;

    private final View[] pages;

    public LockscreenPagerAdapter(LockScreenActivity activity) {
        pages = new View[]{new LockScreenSearchView(activity), new LockscreenView(activity), new PinLockView(activity)};
        for (int i = 0; i < pages.length; i++) {
            pages[i].setTag("lockscreen" + i);
        }
    }

    public View getPage(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
