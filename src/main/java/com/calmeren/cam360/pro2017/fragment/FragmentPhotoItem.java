/*
 * Photo page: the factory stores the PhotoItem for the base class to show as its thumbnail, and
 * initLayout adds nothing.
 */
package com.calmeren.cam360.pro2017.fragment;

import android.view.View;

import com.calmeren.cam360.pro2017.photolist.PhotoItem;

public class FragmentPhotoItem extends FragmentListItem{

    public static FragmentPhotoItem newInstance(PhotoItem photoItem) {
        FragmentPhotoItem fragmentPhotoItem = new FragmentPhotoItem();
        fragmentPhotoItem.mListItem = photoItem;
        return fragmentPhotoItem;
    }

    @Override
    protected void initLayout(View parentView) {

    }
}
