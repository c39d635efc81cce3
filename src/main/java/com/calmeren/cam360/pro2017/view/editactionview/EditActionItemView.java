/*
 * The standard menu entry. It binds the item's icon and title into the entry layout. It keeps
 * references to the icon, title, subtitle and inner layout so that subclasses can restyle them and
 * callers can set or reveal the subtitle after binding.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.camera2017.photoeditor.catface.R;

public class EditActionItemView extends BaseActionItemView {

    protected ImageView mImgIcon;
    protected TextView mTvTitle;
    protected TextView mTvTitleSub;
    /**
     * This field is separate from the base class's private root field. It is null until the first
     * bind, so getRootView returns null before then.
     */
    protected LinearLayout mRootView;
    public EditActionItemView(Context context) {
        super(context);
    }

    public EditActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int onInitLayoutRes() {
        return  R.layout.edit_action_item_view;
    }

    @Override
    protected void onBindView(View rootView, EditActionItem actionItem) {
        // Stores the inner LinearLayout, not the inflated root passed in. Subclasses
        // colour this view.
        this.mRootView = (LinearLayout) rootView.findViewById(R.id.root_view);
        mImgIcon = (ImageView) rootView.findViewById(R.id.icon_edit_action_item);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_edit_action_item);
        mTvTitleSub = (TextView) rootView.findViewById(R.id.tv_edit_action_item_sub);
        mImgIcon.setImageResource(actionItem.getIconRes());
        mTvTitle.setText(actionItem.getTitle());
    }

    /**
     * Returns the inner LinearLayout rather than the top of the view hierarchy. BaseActionView
     * pads this view in SCROLL_WITH_MARGIN mode, and subclasses colour it.
     */
    @Override
    public LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * Works only after the first bind, which sets mTvTitleSub. Null and empty text both become a
     * single space.
     */
    public void setSubText(String subText) {

        Logger.d(this, "setSubText", "text: " + subText);
        if (!TextUtils.isEmpty(subText)) {
            mTvTitleSub.setText(subText);
        } else {
            mTvTitleSub.setText(" ");
        }

    }

    /**
     * Also needs a prior bind; until this is called the subtitle keeps the visibility the layout
     * gives it.
     */
    public void showTitleSub() {
        mTvTitleSub.setVisibility(View.VISIBLE);
    }
}
