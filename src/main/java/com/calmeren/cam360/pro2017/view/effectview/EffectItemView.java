/*
 * A standalone RelativeLayout version of the same effect_item row the adapter uses. It inflates
 * the layout into itself and exposes the icon and name views for the caller to fill. The selection
 * marker is shown or hidden with setViewSelected, and it starts hidden.
 */
package com.calmeren.cam360.pro2017.view.effectview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeren.camera2017.photoeditor.catface.R;

public class EffectItemView extends RelativeLayout{

    private ImageView mIconView;
    private ImageView mIconViewSelected;
    private TextView mTvName;

    public EffectItemView(Context context) {
        this(context, null);
    }

    public EffectItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a root and then added as the only child, so this layout wraps the row.
        View view = inflate(context, R.layout.effect_item, null);
        addView(view);
        mIconView = (ImageView)view.findViewById(R.id.icon_effect_item);
        mIconViewSelected = (ImageView)view.findViewById(R.id.icon_effect_item_selected);
        mTvName = (TextView)view.findViewById(R.id.tv_effect_item_name);
        setViewSelected(false);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public TextView getTextViewName(){
        return mTvName;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden marker takes no space in the row.
     */
    public void setViewSelected(boolean isSelect){
        mIconViewSelected.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }

}
