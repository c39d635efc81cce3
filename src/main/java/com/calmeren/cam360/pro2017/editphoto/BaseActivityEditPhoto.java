/*
 * Base screen for editing one photo. onCreate inflates a shared layout, wires the header and reset
 * buttons, and asks the subclass for an action view and its items. It then reads a PhotoItem from
 * the intent and loads a scaled copy of its file through Picasso into a GL surface view. The
 * loaded bitmap is kept in mBitmapMain and recycled when it is replaced or the activity is
 * destroyed. Pressing done runs an AsyncTask that loads the photo again, applies the surface
 * view's filter config to it natively, saves it, and returns the saved path as the activity
 * result.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.cyriren.ads.BaseApplication;
import com.calmeren.cam360.pro2017.BaseActivity;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.photolist.PhotoItem;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.cam360.pro2017.view.Cam360ImageGLSurfaceView;
import com.calmeren.cam360.pro2017.view.TabRangeBar;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.rangebar.RangeBar;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Activity to chinh sua anh
 */

public abstract class BaseActivityEditPhoto extends BaseActivity implements BaseActionView.OnEditActionItemSelectedListener, View.OnClickListener {

    /**
     * Intent extra key under which callers pass the Serializable PhotoItem to edit.
     */
    public static final String EXTRA_PHOTO_EDIT_INFO = "extra_photo_edit_info";
    /**
     * Result extra key that carries the path of the saved, filtered image back to the caller.
     */
    public static final String EXTRA_TEMP_PHOTO_PATH = "extra_temp_photo_path";
    public static final int REQUEST_CODE_EDIT_PHOTO = 1;

    protected Cam360ImageGLSurfaceView mImageSurfaceView;
    protected ImageView mImgMenuLeft, mImgMenuRight;
    protected RelativeLayout mLnrBottom, mLnrSeekbarAdjust;
    protected RangeBar mSbAdjustValue;
    protected TextView mTvAdjustValue, mTvReset, mTvTitleAction;
    protected FrameLayout mContainerMenuItems;
    protected TabRangeBar mTabRangeBar;
    protected BaseActionView mActionView;
    protected List<EditActionItem> mListActionItems;

    protected PhotoItem mPhotoEditInfo;
    protected Bitmap mBitmapMain;
    /**
     * Size the photo is decoded to. mRatioImageScaled is decoded width divided by real width, for
     * example 500 / 2000 = 0.25.
     */
    protected int mWidthImg, mHeightImg;
    protected float mRatioImageScaled;

    private ProgressWheel mLoadingProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_edit_photo);
        initContext();
        initLayout();

        // Without extras no image is loaded and mPhotoEditInfo stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mPhotoEditInfo = (PhotoItem) bundle.getSerializable(EXTRA_PHOTO_EDIT_INFO);
            initImage(mPhotoEditInfo);
        }
    }

    /**
     * Empty hook that runs before initLayout, so subclasses can set up state the layout code
     * needs.
     */
    protected void initContext() {

    }

    protected void initLayout() {
        mImageSurfaceView = (Cam360ImageGLSurfaceView) findViewById(R.id.image_surface_view);
        mImageSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        mImageSurfaceView.setBackgroundSurfaceColor(getResources().getColor(R.color.bg_image_surfaceview));
        mImageSurfaceView.setZOrderMediaOverlay(true);
        mImgMenuLeft = (ImageView) findViewById(R.id.ic_btn_cancel);
        mTvTitleAction = (TextView) findViewById(R.id.tv_title_action);
        mImgMenuRight = (ImageView) findViewById(R.id.ic_btn_done);
        mImgMenuLeft.setOnClickListener(this);
        mImgMenuRight.setOnClickListener(this);

        mLnrBottom = (RelativeLayout) findViewById(R.id.lnr_bottom);
        mLnrSeekbarAdjust = (RelativeLayout) findViewById(R.id.lnr_seekbar_adjust);
        mTvAdjustValue = (TextView) findViewById(R.id.tv_adjust_value);
        mSbAdjustValue = (RangeBar) findViewById(R.id.sb_adjust_value);
        mTvReset = (TextView) findViewById(R.id.tv_action_reset);
        mTvReset.setOnClickListener(this);

        mLoadingProgressBar = (ProgressWheel) findViewById(R.id.content_loading_progress_bar);
        // The wheel starts hidden and is shown only while a load or save is running.
        hideLoadingProgress();

        mContainerMenuItems = (FrameLayout) findViewById(R.id.container_actions_edit);
        // Called from onCreate, so subclass fields set later are not ready yet. A null return
        // skips the action list, and mListActionItems stays null.
        mActionView = onCreateActionView(this);
        if (mActionView != null) {
            mListActionItems = onCreateListActionItem();
            mActionView.setOnEditActionItemSelectedListener(this);
            mActionView.setActionItems(mListActionItems);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainerMenuItems.addView(mActionView, params);
        }

        mTabRangeBar = (TabRangeBar) findViewById(R.id.tab_range_bar);
    }

    /**
     * Lay thong tin de hien thi anh voi kich thuoc phu hop
     */
    private void initImage(PhotoItem photoItem) {
        int realWidth = photoItem.getWidth();
        int realHeight = photoItem.getHeight();
        int w = realWidth;
        int h = realHeight;

        Logger.d(this, "initImage", "realWidth: " + realWidth + ", realHeight: " + realHeight);
        // Images 400 pixels wide or less, or subclasses that ask for original size, keep the real
        // dimensions.
        if (!isInitImageWithOriginalSize() && realWidth > 400) {
            float scale = getRatioScaleDown();
            // A scale in (0, 1) shrinks the width, but never below 400. Take 2000x1500 with scale
            // 0.5: w is 1000. With scale 0.1, w would be 200, so it is clamped to 400.
            if (scale > 0 && scale < 1) {

                w = (int) (realWidth * scale);
                Logger.d(this, "initImage", "scale: " + scale + ", real: " + realHeight + ", w: " + w);
                if (w < 400) {
                    w = 400;
                }
            } else {
                // Any other scale, including the default 0, fixes the width at 400.
                w = 400;
            }
            // Height keeps the aspect ratio, truncated to int. For 2000x1500 at w 400, h = 400 /
            // 1.333 = 300.
            h = (int) (w / ((float) realWidth / realHeight));
        }

        Logger.d(this, "initImage", "expected -> w: " + w + ", h: " + h);
        mRatioImageScaled = w / (float) realWidth;
        mWidthImg = w;
        mHeightImg = h;
        showLoadingProgress();

        // The memory cache is skipped in both directions, so each open decodes the file again.
        // centerInside keeps the aspect within w x h.
        Picasso.with(this).load(new File(photoItem.getData()))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(w, h)
                .centerInside()
                .into(mTargetInitBitmap);
    }

    /**
     * Hook: returning true skips all downscaling in initImage.
     */
    protected boolean isInitImageWithOriginalSize() {
        return false;
    }

    /**
     * Hook: the default 0 is outside (0, 1), so initImage uses the fixed 400-pixel width.
     */
    protected float getRatioScaleDown() {
        return 0.0f;
    }

    /**
     * The new bitmap is set on the view before the old one is recycled, so the view is not left
     * showing a recycled bitmap. Overrides should call super to keep mBitmapMain tracked.
     */
    protected void onLoadedBitmap(Bitmap bitmap) {
        mImageSurfaceView.setImageBitmap(bitmap);
        PhotoUtils.recycleBitmap(mBitmapMain);
        mBitmapMain = bitmap;
        Logger.d(this, "onLoadedBitmap", "w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight());
    }

    /**
     * Kept in a field because Picasso holds targets only weakly, so a local anonymous target could
     * be collected before the load completes.
     */
    private Target mTargetInitBitmap = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
            Logger.d(this, "onBitmapLoaded", "resource -> w: " + resource.getWidth() + ", h: " + resource.getHeight());
            hideLoadingProgress();
            onLoadedBitmap(resource);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Logger.d(this, "onBitmapFailed", null);
            // On failure only the wheel is hidden; mBitmapMain and the surface view keep what they
            // had.
            hideLoadingProgress();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Logger.d(this, "onPrepareLoad", null);
        }
    };

    /**
     * Subclass supplies the menu view placed in container_actions_edit; null is allowed.
     */
    protected abstract BaseActionView onCreateActionView(Context context);

    /**
     * Items handed to the action view; only called when onCreateActionView returned a view.
     */
    protected abstract List<EditActionItem> onCreateListActionItem();

    protected void finishScreenWithResult() {

        // Saving runs off the UI thread; the activity finishes from the task's onPostExecute.
        new SaveImageAndFinish().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check avoids recycling a bitmap twice, since onLoadedBitmap may already have
        // recycled an earlier one.
        if (mBitmapMain != null && !mBitmapMain.isRecycled()) {
            mBitmapMain.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_btn_done:
                finishScreenWithResult();
                break;
            case R.id.ic_btn_cancel:
                // No result is set here, so the caller receives Activity's default
                // RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }

    protected void showLoadingProgress() {
        Logger.d(this, "showLoadingProgress", null);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingProgress() {
        Logger.d(this, "hideLoadingProgress", null);
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Save pipeline: onPreExecute reads the filter config on the UI thread, doInBackground filters
     * and writes a bitmap, and onPostExecute returns the path and closes the screen.
     */
    private class SaveImageAndFinish extends AsyncTask<Void, Void, String> {
        private String mConfig;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //show quảng cáo fullad trước khi lưu ảnh
            BaseApplication baseApplication = (BaseApplication)getApplication();
            baseApplication.showPopup();
            showLoadingProgress();
            // Read here, on the UI thread, before the background step uses it.
            mConfig = mImageSurfaceView.getFilterConfig();
        }

        @Override
        protected String doInBackground(Void... params) {

            // The filter is applied to a freshly loaded bitmap, not the downscaled preview, so the
            // saved size follows what PhotoUtils.getBitmap returns.
            Bitmap bitmap = PhotoUtils.getBitmap(getApplicationContext(), mPhotoEditInfo.getData());
            Logger.d(this, "doInBackground", "start, config: " + mConfig);
            // Applies every effect in the config in place on bitmap, at intensity 1.0.
            CGENativeLibrary.filterImage_MultipleEffectsWriteBack(bitmap, mConfig, 1.0f);
            Logger.d(this, "doInBackground", "end, config: " + mConfig);
            String path = StorageUtils.saveToInternalStorage(BaseActivityEditPhoto.this, bitmap);
            // The bitmap is freed only after it has been written; only the path leaves the task.
            PhotoUtils.recycleBitmap(bitmap);
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);

            Logger.d(this, "finishScreenWithResult", "path: " + path);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_TEMP_PHOTO_PATH, path);
            // The result must be set before finish so the caller receives the path with RESULT_OK.
            setResult(RESULT_OK, intent);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingProgress();
                }
            });
            finish();
        }
    }
}
