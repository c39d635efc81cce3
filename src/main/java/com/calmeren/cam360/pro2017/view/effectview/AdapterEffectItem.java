/*
 * Binds a list of EffectItem entries to RecyclerView rows, each showing an icon, a name and a
 * selection marker. The adapter tracks the current selection itself: setCurrentSelectedEffectItem
 * stores it and rebinds all rows, and getNextEffectItem and getPreviousEffectItem compute its
 * wrapping neighbours. Row clicks go to one registered listener. The list is kept by reference, so
 * the owner's later changes appear once the adapter is notified.
 */
package com.calmeren.cam360.pro2017.view.effectview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.storage.StorageUtils;

import java.util.List;

public class AdapterEffectItem extends RecyclerView.Adapter<AdapterEffectItem.ViewHolder>{
    private Context mContext;
    private List<EffectItem> mListEffectItems;
    private OnEffectItemClickListener mOnEffectItemClickListener;
    /**
     * The marker check in onBindViewHolder compares by identity, while navigation finds the item
     * through indexOf, which uses equals.
     */
    private EffectItem mCurrentSelectedEffectItem;

    /**
     * Black mode makes titles black instead of white; setBlackMode does not rebind, so the caller
     * must notify the adapter.
     */
    private boolean mIsBlackMode;
    private int colorWhite;
    private int colorBlack;

    /**
     * A null context throws; a null list is allowed and counts as empty. Both colours are resolved
     * once here.
     */
    public AdapterEffectItem(Context context, List<EffectItem> effectItems) {
        if(context == null){
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
        mListEffectItems = effectItems;
        colorWhite = context.getResources().getColor(android.R.color.white);
        colorBlack = context.getResources().getColor(android.R.color.black);
    }

    @Override
    public AdapterEffectItem.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the row's root layout_ attributes are not applied by the inflater.
        View view = View.inflate(mContext, com.calmeren.camera2017.photoeditor.catface.R.layout.effect_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterEffectItem.ViewHolder holder, final int position) {
        final EffectItem item = mListEffectItems.get(position);
        // The local path is the effect storage directory joined with the item's icon file name.
        String iconLocal = StorageUtils.DATA_EFFECT_LOCATION + item.getIconName();

        // Try the locally stored icon first, fall back to the remote icon on failure
        Glide.with(mContext).load(iconLocal).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Logger.d(this, "onException", "load from server: " + item.getIcon());
                Glide.with(mContext).load(item.getIcon()).fitCenter().into(holder.imgIcon);
                // Returning true marks the failure as handled, so Glide does not put its error
                // drawable on the target; the remote load fills the view instead.
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Logger.d(this, "onException", "load from local done");
                // Returning false lets Glide set the loaded drawable into the view as usual.
                return false;
            }
        }).into(holder.imgIcon);

        holder.tvTitle.setText(item.getName());
        holder.tvTitle.setTextColor(mIsBlackMode ? colorBlack : colorWhite);
        // Only a row holding the very object passed to setCurrentSelectedEffectItem shows the
        // marker.
        if(item == mCurrentSelectedEffectItem){
            holder.imgIconSelected.setVisibility(View.VISIBLE);
        }else{
            holder.imgIconSelected.setVisibility(View.GONE);
        }
        // The listener is read at click time, so one registered after binding still receives
        // clicks. The position is captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnEffectItemClickListener != null){
                    mOnEffectItemClickListener.onEffectItemClicked(position, item);
                }
            }
        });
    }

    /**
     * With no selection, or a selection not found in the list, the result is the first item. The
     * last item wraps to the first: with four items, index 3 gives index 0. A null or empty list
     * gives null.
     */
    public EffectItem getNextEffectItem(){
        EffectItem result = null;
        if(mListEffectItems != null && !mListEffectItems.isEmpty()){
            int index = 0;
            if(mCurrentSelectedEffectItem != null){
                int currentIndex = mListEffectItems.indexOf(mCurrentSelectedEffectItem);
                if(currentIndex >= 0 && currentIndex < mListEffectItems.size() - 1){
                    index = currentIndex + 1;
                }else
                    index = 0;

            }
            result = mListEffectItems.get(index);
        }
        return result;
    }

    /**
     * Index 0 wraps to the last item: with four items, 0 gives 3 and 2 gives 1. A missing
     * selection gives the first item, and a null or empty list gives null.
     */
    public EffectItem getPreviousEffectItem(){
        EffectItem result = null;
        if(mListEffectItems != null && !mListEffectItems.isEmpty()){
            int index = 0;
            if(mCurrentSelectedEffectItem != null){
                int currentIndex = mListEffectItems.indexOf(mCurrentSelectedEffectItem);
                if(currentIndex >= 0 && currentIndex < mListEffectItems.size()){
                    if(currentIndex == 0){
                        index = mListEffectItems.size() - 1;
                    }else
                        index = currentIndex - 1;
                }else
                    index = 0;

            }
            result = mListEffectItems.get(index);
        }
        return result;
    }

    /**
     * Passing null clears the marker. Rebinding every row moves the marker to the new item.
     */
    public void setCurrentSelectedEffectItem(EffectItem item){
        mCurrentSelectedEffectItem = item;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mListEffectItems != null ? mListEffectItems.size() : 0;
    }

    public void setOnEffectItemClickListener(OnEffectItemClickListener onEffectItemClicked){
        mOnEffectItemClickListener = onEffectItemClicked;
    }

    public interface OnEffectItemClickListener{
        void onEffectItemClicked(int position, EffectItem effectItem);
    }

    /**
     * Finds the three child views once per row so binding does not repeat the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        ImageView imgIconSelected;
        TextView tvTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView)itemView.findViewById(com.calmeren.camera2017.photoeditor.catface.R.id.icon_effect_item);
            imgIconSelected = (ImageView)itemView.findViewById(com.calmeren.camera2017.photoeditor.catface.R.id.icon_effect_item_selected);
            tvTitle = (TextView)itemView.findViewById(com.calmeren.camera2017.photoeditor.catface.R.id.tv_effect_item_name);
        }
    }

    public void setBlackMode(boolean isBlackMode){
        mIsBlackMode = isBlackMode;
    }

}
