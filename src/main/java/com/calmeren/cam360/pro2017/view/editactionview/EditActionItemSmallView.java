/*
 * A compact menu entry that shows the item's icon and title from the small item layout.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeren.camera2017.photoeditor.catface.R;

public class EditActionItemSmallView extends BaseActionItemView {

    private ImageView mImgIcon;
    private TextView mTvTitle;

    public EditActionItemSmallView(Context context) {
        super(context);
    }

    public EditActionItemSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditActionItemSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int onInitLayoutRes() {
        return  R.layout.edit_action_item_small_view;
    }

    @Override
    protected void onBindView(View rootView, EditActionItem actionItem) {
        // The views are looked up again on every bind. The layout was already inflated by the base
        // constructor, so this works for the first bind and for each rebind.
        mImgIcon = (ImageView) rootView.findViewById(R.id.icon_edit_action_item);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_edit_action_item);
        // Only the icon and title are bound; no selection state is shown here.
        mImgIcon.setImageResource(actionItem.getIconRes());
        mTvTitle.setText(actionItem.getTitle());
    }
}
