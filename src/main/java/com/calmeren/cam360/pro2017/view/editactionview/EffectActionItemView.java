/*
 * An effect menu entry. On each bind it loads a thumbnail from a path made of the effect storage
 * location and the item's file name. If that load fails it loads the item's icon string instead.
 * It also sets the title and hides the selected-state overlay, which setEffectViewSelected
 * toggles.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.camera2017.photoeditor.catface.R;

public class EffectActionItemView extends BaseActionItemView {

    private ImageView mImgIcon;
    private ImageView mImgIconSelected;
    private TextView mTvTitle;

    public EffectActionItemView(Context context) {
        super(context);
    }

    public EffectActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int onInitLayoutRes() {
        return R.layout.effect_action_item;
    }

    @Override
    protected void onBindView(View rootView, EditActionItem actionItem) {

        mImgIcon = (ImageView) rootView.findViewById(R.id.icon_effect_item);
        mImgIconSelected = (ImageView) rootView.findViewById(R.id.icon_effect_item_selected);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_effect_item_name);
        // The item must be an EffectActionItem. It is final so that the listener below can read
        // it.
        final EffectActionItem effectActionItem = (EffectActionItem) actionItem;
        // Plain string concatenation, so a file name that was never set gives a path ending in
        // "null".
        String resUri = StorageUtils.DATA_EFFECT_LOCATION + effectActionItem.getFileName();

        Glide.with(getContext())
                .load(resUri)
                .fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // local file failed, fall back to the remote icon
                Glide.with(getContext())
                        .load(effectActionItem.getIcon())
                        .fitCenter()
                        .into(mImgIcon);
                // Returning false leaves Glide's own failure handling for the first request in
                // place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide put the loaded drawable into the image view as usual.
                return false;
            }

        }).into(mImgIcon);
        mTvTitle.setText(actionItem.getTitle());
        // Every bind, including one from notifyUpdateChange, hides the overlay, so a selection
        // must be applied again after rebinding.
        setEffectViewSelected(false);
    }

    /**
     * Needs a prior bind, because mImgIconSelected is found in onBindView.
     */
    public void setEffectViewSelected(boolean selected) {
        mImgIconSelected.setVisibility(selected ? View.VISIBLE : View.GONE);

    }
}
