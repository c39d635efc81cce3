/*
 * Pages through a caller-supplied list of FragmentListItem fragments, returning the list entries
 * themselves from getItem. The constructor rejects a null context or list.
 */
package com.calmeren.cam360.pro2017.photolist;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calmeren.cam360.pro2017.fragment.FragmentListItem;

import java.util.List;

public class AdapterPagerPhoto extends FragmentStatePagerAdapter {

    public AdapterPagerPhoto(FragmentManager fm, Context context, List<FragmentListItem> listPhoto) {
        super(fm);
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (listPhoto == null) {
            throw new IllegalArgumentException("listPhoto cannot be null");
        }
        mContext = context;
        mListPhoto = listPhoto;
    }

    @Override
    public int getCount() {
        return mListPhoto != null ? mListPhoto.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as removed on notifyDataSetChanged, so
        // all pages are rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null here, together with the empty restoreState, means no page state is kept
        // across recreation; the fragment list is the only source of pages.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        //do nothing
    }

    @Override
    public Fragment getItem(int position) {
        return mListPhoto != null && mListPhoto.size() > position ? mListPhoto.get(position) : null;
    }

    private Context mContext;
    private List<FragmentListItem> mListPhoto;

}
