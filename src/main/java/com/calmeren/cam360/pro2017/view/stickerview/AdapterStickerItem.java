/*
 * Supplies the sticker grid with one icon cell per sticker in the category last passed to
 * setStickerData, and forwards a tap on a cell to the registered listener together with that
 * category. Cells are StickerItemView instances recycled through a view holder kept in each view's
 * tag.
 */
package com.calmeren.cam360.pro2017.view.stickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class AdapterStickerItem extends BaseAdapter {

     interface OnStickerSelectedListener {
        void onStickerSelected(StickerCategoryItem stickerCategoryItem, StickerItem stickerItem);
    }

    /**
     * Kept alongside the list so the listener can be told which category the tapped sticker came
     * from.
     */
    private StickerCategoryItem mStickerCategoryItem;
    private List<StickerItem> mStickerItems;
    private Context mContext;
    private OnStickerSelectedListener mOnStickerSelectedListener;

    AdapterStickerItem(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        mContext = context;
    }

    /**
     * Expects a non-null category; replaces the shown list and asks the grid to redraw.
     */
    public void setStickerData(StickerCategoryItem stickerCategoryItem) {
        mStickerCategoryItem = stickerCategoryItem;
        mStickerItems = stickerCategoryItem.getListSticker();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero before any category is set, so the grid asks for no cells.
        return mStickerItems == null ? 0 : mStickerItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mStickerItems == null ? 0 : mStickerItems.get(i);
    }

    @Override
    public long getItemId(int i) {

        StickerItem stickerItem = (StickerItem) getItem(i);
        return stickerItem != null ? stickerItem.getId() : -1;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            StickerItemView stickerItemView = new StickerItemView(mContext);
            viewHolder = new ViewHolder();
            viewHolder.iconView = stickerItemView.getIconView();
            // The holder sits in the tag so a recycled cell can reach its icon without another
            // lookup.
            stickerItemView.setTag(viewHolder);
            view = stickerItemView;

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final StickerItem item = (StickerItem) getItem(i);

        viewHolder.iconView.setImageResource(item.getIconRes());

        // The listener is replaced on every bind because a recycled cell may now show a different
        // position; the captured item is the one for position i.
        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStickerSelectedListener != null) {
                    mOnStickerSelectedListener.onStickerSelected(mStickerCategoryItem, item);
                }
            }
        });
        return view;
    }

    void setOnStickerSelectedListener(OnStickerSelectedListener onStickerSelectedListener) {
        this.mOnStickerSelectedListener = onStickerSelectedListener;
    }

    private class ViewHolder {
        ImageView iconView;
    }
}
