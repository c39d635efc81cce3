/*
 * Base fragment for one page of the photo list. A subclass factory stores the ListItem in
 * mListItem, then onCreateView inflates the shared gallery item layout, loads the item's data into
 * the thumbnail with Glide scaled by fitCenter, and hands the view to the subclass's initLayout
 * hook before returning it. The Glide call uses the context saved in onCreate, which the fragment
 * lifecycle runs first.
 */
package com.calmeren.cam360.pro2017.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.camera2017.photoeditor.catface.R;

public abstract class FragmentListItem extends Fragment {

    private Context mContext;
    protected View mView;
    protected ImageView mImgThumbnail;

    protected ListItem mListItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.item_photo_gallery, null);
        mImgThumbnail = (ImageView) mView.findViewById(R.id.img_photo);
        // With no item the thumbnail stays empty, but initLayout still runs.
        if (mListItem != null) {
            Glide.with(mContext)
                    .load(mListItem.getData())
                    .fitCenter()
                    .into(mImgThumbnail);
        }
        initLayout(mView);
        return mView;
    }

    public void update() {
        if (mImgThumbnail != null) {
            mImgThumbnail.invalidate();
        }
    }

    public ListItem getListItem() {
        return mListItem;
    }

    protected abstract void initLayout(View parentView);
}
