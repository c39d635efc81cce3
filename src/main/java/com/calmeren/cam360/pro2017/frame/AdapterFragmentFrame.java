package com.calmeren.cam360.pro2017.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * getItemId names the page's category (id and kind), and every page is re-placed on a change, so a
 * reordered list shows each category's fragment under its own tab, not the one of that slot.
 */
public class AdapterFragmentFrame extends FragmentPagerAdapter {

    private List<FragmentFrameCategory> mListFragment;

    public AdapterFragmentFrame(FragmentManager fm, List<FragmentFrameCategory> listFragment) {
        super(fm);
        mListFragment = listFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment != null && mListFragment.size() > position ? mListFragment.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        FragmentFrameCategory page = mListFragment.get(position);
        return page.getFrameCategoryId() * 2 + (page.getArguments().getBoolean("extra_is_animation") ? 1 : 0);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mListFragment != null ? mListFragment.size() : 0;
    }
}
