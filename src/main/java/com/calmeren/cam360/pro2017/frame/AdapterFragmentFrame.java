package com.calmeren.cam360.pro2017.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * getItemId returns the position, so the pager keys each fragment by its slot; reordering the list
 * would show the fragment created earlier for that slot.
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
        return position;
    }

    @Override
    public int getCount() {
        return mListFragment != null ? mListFragment.size() : 0;
    }
}
