/*
 * Shows a horizontal row of sticker category tabs together with a grid of the stickers in the
 * chosen category. addStickerItem adds a tab and records the category and its tab view in two
 * parallel lists; tapping a tab hands that category to the grid adapter, and tapping a sticker is
 * passed on to the outside listener as the category id plus the sticker. Each tab's view id and
 * tag both carry its category, which is how lookup, removal and click handling find it again.
 */
package com.calmeren.cam360.pro2017.view.stickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends RelativeLayout implements View.OnClickListener, AdapterStickerItem.OnStickerSelectedListener {

    private HorizontalScrollView mScrollView;
    private GridView mGridSticker;
    private LinearLayout mLnrStickerCategory;

    /**
     * Kept in step with mListStickerCategoryItemView: both are appended in addStickerItem and both
     * lose the entry in removeStickerCategoryItemView.
     */
    private List<StickerCategoryItem> mListStickerCategoryItems = new ArrayList<>();
    private List<StickerCategoryItemView> mListStickerCategoryItemView = new ArrayList<>();
    private OnStickerSelectedListener mOnStickerSelectedListener;

    private AdapterStickerItem mAdapterStickerItem;

    public interface OnStickerSelectedListener {
        void onStickerSelected(int stickerCategoryItemId, StickerItem stickerItem);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public StickerView(Context context) {
        this(context, null);
    }
    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void initView(Context context) {
        // The layout is inflated without a parent and then added, so its root becomes a child of
        // this view.
        View view = inflate(context, R.layout.sticker_view, null);
        addView(view);

        mGridSticker = (GridView) view.findViewById(R.id.grid_sticker);
        mAdapterStickerItem = new AdapterStickerItem(getContext());
        mAdapterStickerItem.setOnStickerSelectedListener(this);
        mGridSticker.setAdapter(mAdapterStickerItem);

        mScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_container);
        mLnrStickerCategory = (LinearLayout) view.findViewById(R.id.sticker_category_items);
    }

    public void addStickerItem(StickerCategoryItem categoryItem) {

        final StickerCategoryItemView view = new StickerCategoryItemView(getContext());
        // The tag lets onClick and removal recover the category from the tab; the id is what
        // getStickerCategoryItemView matches on.
        view.setTag(categoryItem);
        view.setId(categoryItem.getId());
        view.setOnClickListener(this);
        ImageView imageView = view.getIconView();
        imageView.setImageResource(categoryItem.getIconRes());

        mListStickerCategoryItems.add(categoryItem);
        mListStickerCategoryItemView.add(view);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLnrStickerCategory.addView(view, params);
    }

    public StickerCategoryItem getStickerCategoryItemByPosition(int position) {
        // Returns null for a negative or too-large position instead of throwing.
        return (position < mListStickerCategoryItems.size() && position >= 0) ? mListStickerCategoryItems.get(position) : null;
    }

    public StickerCategoryItem getStickerCategoryItem(int idCategory) {
        StickerCategoryItem stickerCategoryItem = null;
        // Linear search; if several categories share an id, the first one added wins.
        for (StickerCategoryItem item : mListStickerCategoryItems) {
            if (item.getId() == idCategory) {
                stickerCategoryItem = item;
                break;
            }

        }
        return stickerCategoryItem;
    }

    /**
     * Matches View.getId(), which addStickerItem sets to the category id.
     */
    public StickerCategoryItemView getStickerCategoryItemView(int idCategory) {
        StickerCategoryItemView itemView = null;

        for (StickerCategoryItemView view : mListStickerCategoryItemView) {
            if (view.getId() == idCategory) {
                itemView = view;
                break;
            }
        }
        return itemView;
    }

    public void removeStickerCategoryItemView(int idCategory) {
        StickerCategoryItemView view = getStickerCategoryItemView(idCategory);

        if (view != null) {
            mLnrStickerCategory.removeView(view);
            mListStickerCategoryItemView.remove(view);

            // The category is taken from the tab's tag rather than searched by id, so the exact
            // object added with this tab is the one removed.
            StickerCategoryItem item = (StickerCategoryItem) view.getTag();

            mListStickerCategoryItems.remove(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Only category tabs are registered with this listener, so the check guards the cast.
        if (view instanceof StickerCategoryItemView) {
            StickerCategoryItemView itemView = (StickerCategoryItemView) view;
            StickerCategoryItem item = (StickerCategoryItem) itemView.getTag();
            mAdapterStickerItem.setStickerData(item);
        }
    }

    @Override
    public void onStickerSelected(StickerCategoryItem categoryItem, StickerItem stickerItem) {
        if (mOnStickerSelectedListener != null) {
            // Converts the adapter's category object to its id for outside listeners.
            mOnStickerSelectedListener.onStickerSelected(categoryItem.getId(), stickerItem);
        }
    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener onStickerSelectedListener) {
        this.mOnStickerSelectedListener = onStickerSelectedListener;
    }
}
