/*
 * Hosts one tool button inflated from tool_action_item, centered horizontally, and exposes its
 * icon and title views for ToolView to fill. It also remembers the title string resource so the
 * text can be set again later, and can tint the title to mark it active.
 */
package com.calmeren.cam360.pro2017.view.toolview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeren.camera2017.photoeditor.catface.R;

public class ToolActionItemView extends RelativeLayout {

    private ImageView mImgIcon;
    private TextView mTvTitle;
    /**
     * Zero means no title was set; ToolView stores a resource id only when it is positive and
     * skips zero when refreshing titles.
     */
    private int mTitleRes;

    public ToolActionItemView(Context context) {
        this(context, null);
    }

    public ToolActionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        View view = inflate(context, R.layout.tool_action_item, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(view, layoutParams);
        mImgIcon = (ImageView) view.findViewById(R.id.icon_tool_action_item);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title_tool_action_item);
    }

    public ImageView getIconView() {
        return mImgIcon;
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    public void setTitleActive(boolean active) {
        // Active titles take the app's accent color, inactive ones plain white.
        int color = active ? getResources().getColor(R.color.colorAccent) : getResources().getColor(android.R.color.white);
        mTvTitle.setTextColor(color);
    }

    public void setTitleRes(int titleRes) {
        this.mTitleRes = titleRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }
}
