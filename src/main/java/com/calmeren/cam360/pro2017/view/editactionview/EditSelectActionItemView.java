/*
 * A menu entry that reflects its item's selected flag. After the standard bind it sets the inner
 * layout's background, the title colour and the icon according to that flag.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.calmeren.camera2017.photoeditor.catface.R;

public class EditSelectActionItemView extends EditActionItemView {


    public EditSelectActionItemView(Context context) {
        super(context);
    }

    public EditSelectActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSelectActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View rootView, EditActionItem actionItem) {
        // Must run first, because it sets mRootView, mTvTitle and mImgIcon, which are used below.
        super.onBindView(rootView, actionItem);
        // The item must be an EditSelectActionItem, or this cast throws ClassCastException.
        EditSelectActionItem item = (EditSelectActionItem) actionItem;
        Resources resources = rootView.getContext().getResources();
        this.mRootView.setBackgroundColor(
                item.isSelected() ? resources.getColor(R.color.bg_selected_edit_menu) : resources.getColor(android.R.color.transparent));
        mTvTitle.setTextColor(item.isSelected() ? resources.getColor(android.R.color.white) :
                resources.getColor(R.color.secondary_text));
        // Replaces the icon the parent bind just set, choosing it by the flag.
        mImgIcon.setImageResource(item.isSelected() ? item.getIconResSelected() : item.getIconResUnselected());

    }
}
