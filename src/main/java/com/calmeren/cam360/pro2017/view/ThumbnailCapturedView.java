/*
 * Shows the latest captured photo as a thumbnail, plus a temporary overlay for a freshly taken
 * bitmap that shrinks and fades before hiding. setThumbnail loads a file path through Glide with
 * centre crop. setThumbnailTemp shows a bitmap at once, keeps it as mBitmap and passes the
 * previous one to PhotoUtils.recycleBitmap. Title and path are plain stored values, and a progress
 * wheel can be shown or hidden on request.
 */
package com.calmeren.cam360.pro2017.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;

public class ThumbnailCapturedView extends RelativeLayout{

	private ImageView mImgThumbnail;
	private ImageView mImgThumbnailTemp;
	private FrameLayout mFrameBackgroundThumbnailTemp;
	private ProgressWheel mLoadingProgress;

	/**
	 * Holds the last bitmap given to setThumbnailTemp. This view recycles it when it is replaced
	 * or when recycleBitmap is called, so callers must not draw it after that.
	 */
	private Bitmap mBitmap;
	private String mPath;
	private String mTitle;

	public ThumbnailCapturedView(Context context) {
		this(context, null);
	}

	public ThumbnailCapturedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThumbnailCapturedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
        View view = inflate(context, R.layout.thumbnail_captured_view, null);
        addView(view);
		mImgThumbnail = (ImageView) view.findViewById(R.id.img_thumbnail_latest_photo);
		mFrameBackgroundThumbnailTemp = (FrameLayout) view.findViewById(R.id.bg_border_thumbnail_latest_photo_temp);
        mFrameBackgroundThumbnailTemp.setVisibility(GONE);
		mImgThumbnailTemp = (ImageView) view.findViewById(R.id.img_thumbnail_latest_photo_temp);
        mImgThumbnailTemp.setVisibility(GONE);
        mLoadingProgress = (ProgressWheel) view.findViewById(R.id.prg_loading);
        mLoadingProgress.setVisibility(GONE);
    }

	public void setThumbnail(String path) {
		mPath = path;
		// A null or empty path clears the image instead of asking Glide to load it.
		if (TextUtils.isEmpty(mPath)) {
			mImgThumbnail.setImageBitmap(null);
		} else {
			Glide.with(getContext()).load(new File(mPath)).centerCrop().into(mImgThumbnail);
		}
	}

	public void setThumbnailRes(int resId) {
		mImgThumbnail.setImageResource(resId);
	}

	public void setThumbnailTemp(Bitmap bitmap) {
		mImgThumbnailTemp.setImageBitmap(bitmap);
		//recycle bitmap if bitmap not null
		PhotoUtils.recycleBitmap(mBitmap);

		mBitmap = bitmap;
		animateBackgroundTemp(mImgThumbnailTemp);
		animateBackgroundTemp(mFrameBackgroundThumbnailTemp);
	}

    public void recycleBitmap(){
        // The isRecycled check makes a repeated call do nothing.
        if (mBitmap != null && mBitmap.isRecycled() == false) {
            mBitmap.recycle();
        }
    }

	/**
	 * Shows the view at full size, waits 1300 ms, then over 200 ms shrinks it to half size while
	 * fading it out, and sets it GONE when the set ends. The running set is stored in the view's
	 * tag so that a later call can cancel it.
	 */
	private void animateBackgroundTemp(final View view){
		final ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, ImageView.SCALE_X, 1f, .5f);
		final ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, ImageView.SCALE_Y, 1f, .5f);
		ObjectAnimator animatorFadeOut = ObjectAnimator.ofFloat(view, ImageView.ALPHA, 1f, 0f);
		animatorX.setDuration(200);
		animatorY.setDuration(200);
		animatorFadeOut.setDuration(200);
		// The previous shot's set is cancelled (its end would hide this one) and the view starts whole.
		if (view.getTag() instanceof Animator) ((Animator) view.getTag()).cancel();
		// Cancelling first matters: a cancelled Animator also reports onAnimationEnd, and its GONE
		// would otherwise undo the VISIBLE set below.
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.setAlpha(1f);
		view.setVisibility(VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		view.setTag(animatorSet);
		animatorSet.playTogether(animatorX, animatorY, animatorFadeOut);
		// The new shot stays fully shown for this delay before the shrink and fade begin.
		animatorSet.setStartDelay(1300);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animatorSet.start();
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPath() {
		return mPath;
	}

	public void showLoading() {
		mLoadingProgress.setVisibility(VISIBLE);
	}

	public void hideLoading() {
		mLoadingProgress.setVisibility(GONE);
	}
}
