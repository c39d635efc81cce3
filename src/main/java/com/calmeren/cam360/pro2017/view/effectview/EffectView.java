/*
 * Wraps a horizontal RecyclerView of effect items in a panel that slides and fades in and out. The
 * view owns the item list and hands that same list object to AdapterEffectItem, so changing it
 * here and then notifying the adapter is what updates the rows. Adapter clicks are relayed to the
 * listener set through setOnEffectItemSelectedListener. Selection is pushed down through
 * setEffectItemViewSelected, and next/previous queries are answered by the adapter from that
 * selection. show and hide are guarded by mIsUp and mIsAnimating.
 */
package com.calmeren.cam360.pro2017.view.effectview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public class EffectView extends RelativeLayout implements AdapterEffectItem.OnEffectItemClickListener{
    private RecyclerView mRecycleEffect;
    private AdapterEffectItem mAdapterEffectItem;

    /**
     * Shared with the adapter, so it is only cleared and refilled, never reassigned.
     */
    private List<EffectItem> mListEffectItems = new ArrayList<>();
    private List<EffectItemView> mListEffectItemView = new ArrayList<>();
    private AdapterEffectItem.OnEffectItemClickListener mOnEffectItemSelectedListener;
    private EffectItem mCurrentEffectItem;
    /**
     * mIsUp becomes true when the show animation ends and false when the hide animation ends;
     * mIsAnimating is true between an animation's start and end callbacks.
     */
    private boolean mIsUp;
    private boolean mIsAnimating;
    public EffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.effect_view, null);
        addView(view);
        mRecycleEffect = (RecyclerView)view.findViewById(R.id.recycler_effect);
        mRecycleEffect.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mAdapterEffectItem = new AdapterEffectItem(context, mListEffectItems);
        mAdapterEffectItem.setOnEffectItemClickListener(this);
        mRecycleEffect.setAdapter(mAdapterEffectItem);
    }
    @Override
    public void onEffectItemClicked(int position, EffectItem effectItem) {
        if(mOnEffectItemSelectedListener != null){
            mOnEffectItemSelectedListener.onEffectItemClicked(position, effectItem);
        }
    }

    public void addEffectItem(EffectItem item){
        mListEffectItems.add(item);
        mAdapterEffectItem.notifyDataSetChanged();
    }

    /**
     * Positions outside the list return null instead of throwing.
     */
    public EffectItem getEffectItemByPosition(int position){
        return position >= 0 && position < mListEffectItems.size() ? mListEffectItems.get(position) : null;
    }

    /**
     * Linear search that returns the first item with the id, or null.
     */
    public EffectItem getEffectItem(int id){
        for(EffectItem item : mListEffectItems){
            if(item.getId() == id){
                return item;
            }
        }
        return null;
    }

    public EffectItemView getEffectItemView(int id){
        for(EffectItemView item : mListEffectItemView){
            if(item.getId() == id){
                return item;
            }
        }
        return null;
    }

    public EffectItem getNextEffectItem(){
        return mAdapterEffectItem.getNextEffectItem();
    }

    public EffectItem getPreviousEffectItem(){
        return mAdapterEffectItem.getPreviousEffectItem();
    }

    /**
     * A null activity throws. The adapter is updated first so the marker moves. For changes not
     * made by the user, the list also scrolls to the item.
     */
    public void setEffectItemViewSelected(Activity activity, EffectItem effectItem, boolean byUser){
        if(activity == null){
            throw new IllegalArgumentException("activity cannot be null");
        }
        mCurrentEffectItem = effectItem;
        mAdapterEffectItem.setCurrentSelectedEffectItem(mCurrentEffectItem);
        if(mCurrentEffectItem != null && !byUser){
            int index = mListEffectItems.indexOf(mCurrentEffectItem);
            mRecycleEffect.smoothScrollToPosition(index);
        }


    }

    /**
     * Replaces the contents in place so the adapter's reference stays valid. The stored selection
     * is not reset: if it is absent from the new list, next and previous start from the first
     * item.
     */
    public void setListEffectItems(List<EffectItem> listEffectItems){
        if(listEffectItems == null || listEffectItems.isEmpty()){
            throw new IllegalArgumentException("listEffectItems cannot be null or empty");
        }
        mListEffectItems.clear();
        mListEffectItems.addAll(listEffectItems);
        mAdapterEffectItem.notifyDataSetChanged();
    }

    public void setOnEffectItemSelectedListener(AdapterEffectItem.OnEffectItemClickListener onEffectItemSelectedListener){
        mOnEffectItemSelectedListener = onEffectItemSelectedListener;
    }

    /**
     * The view becomes visible before animating, then rises from half its height below to its
     * resting place while fading in. For example, a height of 200 gives translationY from 100 to
     * 0. Before layout the height is 0, so only the fade plays.
     */
    public void show(){
        if(!mIsUp && !mIsAnimating){
            setVisibility(VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", getHeight() / 2, 0),
                    ObjectAnimator.ofFloat(this, "alpha", 0f, 1.0f));
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimating = false;
                    mIsUp = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
            Logger.d(this, "show","start");
        }
    }
    /**
     * Reverses show: the panel drops by half its height while fading out, and becomes GONE only
     * when the animation ends, so it stays visible during the slide.
     */
    public void hide(){
        if(mIsUp && !mIsAnimating){
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0, getHeight() / 2),
                    ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f));
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimating = false;
                    mIsUp = false;
                    clearAnimation();
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
            Logger.d(this, "hide", "start");
        }
    }

    public boolean isUp(){
        return mIsUp;
    }

    /**
     * Unlike the adapter's own setter, this also rebinds so the title colour changes at once.
     */
    public void setBlackMode(boolean isBlackMode) {
        mAdapterEffectItem.setBlackMode(isBlackMode);
        mAdapterEffectItem.notifyDataSetChanged();
    }
}
