/*
 * Feeds a list of FragmentStickerPage instances to a pager, with page position mapping straight to
 * list index.
 */
package com.calmeren.cam360.pro2017.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calmeren.cam360.pro2017.editphoto.sticker.FragmentStickerPage;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private List<FragmentStickerPage> mFragmentStickerPages;

    public FragmentAdapter(Context context, FragmentManager fragmentManager, List<FragmentStickerPage> listFragmentStickers) {
        super(fragmentManager);
        // The context is required but only stored; a null list is allowed and gives zero pages.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
        mFragmentStickerPages = listFragmentStickers;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instances rather than new ones; FragmentPagerAdapter calls this
        // only for pages its FragmentManager does not already hold.
        return mFragmentStickerPages != null ? mFragmentStickerPages.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragmentStickerPages != null ? mFragmentStickerPages.size() : 0;
    }
}
