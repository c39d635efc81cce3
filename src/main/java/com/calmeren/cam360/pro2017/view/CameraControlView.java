/*
 * A bottom control bar, inflated from a layout with sticker, capture, record and filter icons,
 * that slides in and out by animating its translationY. mIsUp and mIsAnimating gate show and hide,
 * so each one runs only from the opposite resting state and never while a slide is running. Calls
 * made meanwhile are dropped, not queued. Black mode swaps three of the icons for dark variants.
 */
package com.calmeren.cam360.pro2017.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.camera2017.photoeditor.catface.R;

public class CameraControlView extends LinearLayout {
    private View mView;
    private ImageView mImgControlSticker;
    private ImageView mImgControlCapture;
    private ImageView mImgControlRecord;
    private ImageView mImgControlFilter;
    private boolean mIsAnimating;
    /**
     * True at construction, so the bar counts as shown and show is ignored until hide has run.
     */
    private boolean mIsUp = true;
    private boolean mIsBlackMode;

    public CameraControlView(Context context) {
        super(context);
        initView(context);
    }

    public CameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with a null root returns the layout's own root view, which is then added as a
        // child, and the icon lookups below search inside it.
        mView = inflate(context, R.layout.camera_control_view, null);
        this.addView(mView);

        // Get resources
        mImgControlSticker = (ImageView) mView.findViewById(R.id.img_control_sticker);
        mImgControlCapture = (ImageView) mView.findViewById(R.id.img_control_capture);
        mImgControlRecord = (ImageView) mView.findViewById(R.id.img_control_record);
        mImgControlFilter = (ImageView) mView.findViewById(R.id.img_control_filter);
    }

    public void setFrameMenuEnable(boolean enable) {
        mImgControlSticker.setEnabled(enable);
        // Disabling also dims the icon to 15% opacity. isFrameMenuEnable reads back the enabled
        // flag, not the alpha.
        mImgControlSticker.setAlpha(enable ? 1f : 0.15f);
    }

    public boolean isFrameMenuEnable() {
        return mImgControlSticker.isEnabled();
    }

    public void show() {
        if (mIsUp || mIsAnimating) return;
        setVisibility(VISIBLE);
        // Slides from one full view height below its place up to 0 over 350 ms. If the view has
        // not been laid out yet, getHeight is 0 and nothing visibly moves.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
        objectAnimator.setDuration(350);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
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
        objectAnimator.start();
        Logger.d(this, "show", "start");
    }

    public void hide() {
        if (!mIsUp || mIsAnimating) return;
        // Works like show in reverse: it slides from 0 down by its own height, and when the slide
        // ends it marks the bar down and sets it INVISIBLE, which hides it but keeps its layout
        // space.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
        objectAnimator.setDuration(350);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mIsUp = false;
                clearAnimation();
                setVisibility(INVISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
        Logger.d(this, "hide", "start");
    }

    public boolean isUp() {
        return mIsUp;
    }

    public void setBlackMode(boolean blackMode) {
        // The flag is stored even though the icons change only when mView exists. The record icon
        // keeps the same image in both modes.
        mIsBlackMode = blackMode;
        if (mView != null) {
            mImgControlSticker.setImageResource(mIsBlackMode ? R.drawable.icon_control_sticker_black : R.drawable
                    .icon_control_sticker);
            mImgControlCapture.setImageResource(mIsBlackMode ? R.drawable.icon_control_capture_black_selector : R
                    .drawable.icon_control_capture_selector);
            mImgControlFilter.setImageResource(mIsBlackMode ? R.drawable.icon_control_filter_black : R.drawable
                    .icon_control_filter);
        }
    }
}
