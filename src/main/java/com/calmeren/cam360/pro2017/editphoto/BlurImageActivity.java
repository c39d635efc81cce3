/*
 * Lets the user keep one area of a photo sharp and blur the rest, with a radial or linear focus,
 * and returns the saved result to the caller. Moving the range bar picks an F label and a blur
 * radius from two parallel arrays. It also redraws a quick blurred preview of the loaded bitmap
 * into the focus view. Pressing done runs SaveImageTask, which calls createBitmap off the UI
 * thread. createBitmap reloads the photo at a reduced size, blurs it, erases the blur inside the
 * focus shape read from the view, draws that over the sharp copy, and saves the file.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.cam360.pro2017.view.RadialBlurImageView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditSelectActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditSelectActionView;
import com.calmeren.cam360.pro2017.view.rangebar.RangeBar;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;
import jp.wasabeef.blurry.internal.Blur;

/**
 * Blurs the image outside a radial or linear focus area and saves the result to internal storage
 * <br/>
 */
public class BlurImageActivity extends BaseActivityEditPhoto implements RangeBar.OnRangeBarChangeListener {

    private static final int ACTION_BLUR_RADIAL = 1;
    private static final int ACTION_BLUR_LINEAR = 2;

    /**
     * Index i of this array and of mBlurRadius describe the same setting, e.g. index 0 is "F1.0"
     * with radius 28, so both arrays must keep the same length.
     */
    private String[] mBlurF = new String[]{"F1.0", "F1.2", "F1.4", "F2.0", "F2.8", "F3.2"};
    private int[] mBlurRadius = new int[]{28, 24, 20, 16, 12, 8};

    private RadialBlurImageView mRadialBlurImageView;
    private Bitmap mBitmap;
    /**
     * Changed only in onRangeChangeListener, and only once a bitmap is loaded; createBitmap reads
     * it when saving.
     */
    private int mRadiusBlur = mBlurRadius[0];
    private int mSelectedActionId = ACTION_BLUR_RADIAL;

    @Override
    protected void initLayout() {
        super.initLayout();
        mTvTitleAction.setText(R.string.title_screen_edit_blur);
        mLnrSeekbarAdjust.setVisibility(View.VISIBLE);
        mSbAdjustValue.setOnRangeBarChangeListener(this);
        mSbAdjustValue.setBarColor(getResources().getColor(R.color.bar_connection_line));
        mSbAdjustValue.setConnectingLineColor(getResources().getColor(R.color.colorAccent));
        mSbAdjustValue.setTickColor(getResources().getColor(R.color.colorAccent));
        // With the range disabled the bar has one movable pin, so listeners use only the right pin
        // index.
        mSbAdjustValue.setRangeBarEnabled(false);
        mSbAdjustValue.setPinRadius(40.f);
        mSbAdjustValue.setPinTextListener(new RangeBar.OnRangeBarTextListener() {
            @Override
            public String getPinValue(RangeBar rangeBar, int thumbIndex) {
                // thumbIndex stays within mBlurF because the tick count below equals the array
                // length.
                return mBlurF[thumbIndex];
            }
        });
        // Ticks 1 to mBlurRadius.length give six pins, indices 0 to 5, which index both arrays.
        mSbAdjustValue.setTickInterval(1.f);
        mSbAdjustValue.setTickStart(1);
        mSbAdjustValue.setTickEnd(mBlurRadius.length);
        mRadialBlurImageView = (RadialBlurImageView) findViewById(R.id.radial_blur_imageview);
        mRadialBlurImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the radial item as selected to match setRadialBlur(true) below and the initial
        // mSelectedActionId.
        EditSelectActionItem item = (EditSelectActionItem) mActionView.getActionItem(mSelectedActionId);
        if (item != null) {
            item.setSelected(true);
            mActionView.notifyUpdateChange();
        }
        mRadialBlurImageView.setRadialBlur(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoUtils.recycleBitmap(mBitmap);
    }

    @Override
    protected void onLoadedBitmap(Bitmap bitmap) {
        // Assigned before the pin move below, because onRangeChangeListener skips blurring while
        // mBitmap is null; index 5 selects "F3.2", radius 8.
        this.mBitmap = bitmap;
        super.onLoadedBitmap(bitmap);
        mSbAdjustValue.setSeekPinByIndex(mBlurRadius.length - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_btn_done: {
                // Touch and the done button are disabled so the focus shape read by createBitmap
                // cannot change and a second save cannot start.
                mRadialBlurImageView.setTouchable(false);
                View doneView = findViewById(R.id.ic_btn_done);
                doneView.setEnabled(false);
                new SaveImageTask().execute();
                break;
            }
            default:
                super.onClick(v);
        }
    }

    /**
     * Runs on SaveImageTask's worker thread; returns null if the photo cannot be read, otherwise a
     * new bitmap the caller must recycle.
     */
    private Bitmap createBitmap() {
        Logger.d(this, "createBitmap", "mRadiusBlur = " + mRadiusBlur + ", mRatioImageScaled: " + mRatioImageScaled);
        int scaleW, scaleH;
        // Kept as is when the photo is small enough to load without resizing.
        float blurRatioScale = mRatioImageScaled;
        int realW = mPhotoEditInfo.getWidth();
        int realH = mPhotoEditInfo.getHeight();
        scaleW = 0;
        scaleH = 0;

        // The shorter side is reduced: 800 or less stays full size; up to 1500 it is cut to 70%;
        // above that to 55%, with 800 as the floor. Example: 1200x1600 gives scaleW 840 and scaleH
        // 1120; a 1000-wide photo gives 700, raised to 800.
        if (realW <= realH) {
            if (realW > 800) {
                if (realW <= 1500) {
                    scaleW = (int) (realW * 0.7f);
                } else {
                    scaleW = (int) (realW * 0.55f);
                }
            }
            if (scaleW > 0 && scaleW < 800) {
                scaleW = 800;
            }
            if (scaleW > 0) {
                scaleH = (int) (scaleW / ((float) realW / (float) realH));
                // Ratio of mWidthImg to the width that will be loaded, used below to convert view
                // scale and blur radius to the loaded bitmap.
                blurRatioScale = (float) mWidthImg / scaleW;
                Logger.d(this, "createBitmap", "change scale ratio to: " + blurRatioScale);
            }
        } else {
            if (realH > 800) {
                if (realH <= 1500) {
                    scaleH = (int) (realH * 0.7f);
                } else {
                    scaleH = (int) (realH * 0.55f);
                }
            }
            if (scaleH > 0 && scaleH < 800) {
                scaleH = 800;
            }
            if (scaleH > 0) {
                scaleW = (int) (scaleH * ((float) realW / (float) realH));
                blurRatioScale = (float) mWidthImg / scaleW;
                Logger.d(this, "createBitmap", "change scale ratio to: " + blurRatioScale);
            }
        }
        Logger.d(this, "createBitmap", "realW: " + realW + ", realH: " + realH);
        Bitmap bitmap = null;
        Logger.d(this, "createBitmap", "load bitmap - start");
        if (scaleW > 0 && scaleH > 0) {
            Logger.e(this, "createBitmap", "get scale bitmap");
            try {
                // A blocking Picasso load, fine on this worker thread; the memory policies keep
                // this large bitmap out of Picasso's memory cache.
                bitmap = Picasso.with(this)
                        .load(new File(mPhotoEditInfo.getData()))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(scaleW, scaleH).centerInside()
                        .get();
            } catch (IOException e) {
                Logger.d(this, "createBitmap", e.toString());
            }
        } else {
            bitmap = PhotoUtils.getBitmap(getApplicationContext(), mPhotoEditInfo.getData());
        }
        // The photo could not be read: nothing to blur or save.
        if (bitmap == null) {
            return null;
        }
        Bitmap srcBitmap = bitmap;
        Logger.d(this, "createBitmap", "srcBitmap.w: " + srcBitmap.getWidth() + ", srcBitmap.h: " + srcBitmap.getHeight());
        Logger.d(this, "createBitmap", "load bitmap - end");
        Logger.d(this, "createBitmap", "blur bitmap - start");

        // The preview radius is divided by blurRatioScale to suit this bitmap's size, e.g. radius
        // 8 with ratio 0.5 gives 16.
        bitmap = Blur.stack(bitmap, (int) (mRadiusBlur / blurRatioScale), false);
        Bitmap bitmapBlur = bitmap;
        Logger.d(this, "createBitmap", "blur bitmap - end");

        float matrixValues[] = new float[9];
        mRadialBlurImageView.getImageMatrix().getValues(matrixValues);
        // The view matrix scale is multiplied by blurRatioScale so view pixels map onto the
        // reduced bitmap; the translations stay in view pixels.
        float scaleX = matrixValues[Matrix.MSCALE_X] * blurRatioScale;
        float scaleY = matrixValues[Matrix.MSCALE_Y] * blurRatioScale;
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        Logger.d(this, "createBitmap", "scaleX: " + scaleX + ", scaleY: " + scaleY + ", transX: " + transX + ", transY: " + transY);
        Logger.d(this, "createBitmap", "srcBitmap.w: " + srcBitmap.getWidth() + ", srcBitmap.h: " + srcBitmap.getHeight());

        // First layer: a full copy of the blurred image, from which the focus shape will be cut.
        bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint roundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmapBlur, 0, 0, roundPaint);

        float centerXRadial = mRadialBlurImageView.getCenterXRadial();
        float centerYRadial = mRadialBlurImageView.getCenterYRadial();
        int radiusCircle = mRadialBlurImageView.getRadiusCircle();
        int radiusLinear = mRadialBlurImageView.getRadiusLinear();

        // -1 means the focus center was never moved, so use the view center
        if (centerXRadial == -1.f) {
            centerXRadial = mRadialBlurImageView.getWidth() / 2;
        }

        if (centerYRadial == -1.f) {
            centerYRadial = mRadialBlurImageView.getHeight() / 2;
        }

        // map view coordinates to bitmap coordinates
        centerXRadial = (centerXRadial - transX) / scaleX;
        centerYRadial = (centerYRadial - transY) / scaleY;
        // Both radii are divided by the horizontal scale only, which assumes the image is scaled
        // evenly on both axes.
        radiusCircle = (int) (radiusCircle / scaleX);
        radiusLinear = (int) (radiusLinear / scaleX);

        boolean isRadialBlur = mRadialBlurImageView.isRadialBlur();
        float degreeLinear = mRadialBlurImageView.getDegreeLinear();
        float degreeRotate = mRadialBlurImageView.getDegreeRotating();
        // Half the width of the linear band's rect, in bitmap pixels.
        float distance = mRadialBlurImageView.getMaxDistance() / scaleX;

        // erases the blurred layer inside the focus area
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);

        // DST_OUT lowers the layer's alpha by the shader's alpha: where the gradient is opaque the
        // blur is removed, where it is transparent the blur stays.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        Shader shader;

        if (isRadialBlur) {
            // Stops 0.6 and 1.0 clear the blur fully within 60% of the radius and fade back to
            // full blur at the edge; with radius 100, pixels within 60 are sharp.
            shader = new RadialGradient(centerXRadial, centerYRadial,
                    radiusCircle,
                    new int[]{getResources().getColor(android.R.color.background_dark),
                            getResources().getColor(android.R.color.transparent)},
                    new float[]{0.6f, 1.f},
                    Shader.TileMode.CLAMP);
        } else {
            // Vertical gradient across a band radiusLinear high: clear in the middle, blurred at
            // both edges.
            shader = new LinearGradient(centerXRadial, centerYRadial - radiusLinear / 2,
                    centerXRadial, centerYRadial + radiusLinear / 2,
                    new int[]{getResources().getColor(android.R.color.transparent),
                            getResources().getColor(android.R.color.background_dark),
                            getResources().getColor(android.R.color.transparent)},
                    new float[]{0.f, 0.5f, 1.f},
                    Shader.TileMode.CLAMP);
        }

        circlePaint.setShader(shader);

        if (isRadialBlur) {
            Logger.d(this, "createBitmap", "mCenterXRadial: " + centerXRadial +
                    ", mCenterYRadial: " + centerYRadial + ", mRadiusCircle: " + radiusCircle);
            canvas.drawCircle(centerXRadial, centerYRadial, radiusCircle, circlePaint);
        } else {
            canvas.save();
            // The rect is given unrotated and spans x the view's diagonal, in bitmap pixels, either
            // side of the focus center. The canvas rotation below turns both the rect and its
            // gradient about the focus center.
            float pointLeftTop[] = new float[]{centerXRadial - distance, centerYRadial - radiusLinear / 2};
            float pointRightBottom[] = new float[]{centerXRadial + distance, centerYRadial + radiusLinear / 2};

            canvas.rotate(degreeLinear + degreeRotate,
                    centerXRadial, centerYRadial);
            canvas.drawRect(pointLeftTop[0], pointLeftTop[1], pointRightBottom[0], pointRightBottom[1], circlePaint);

            canvas.restore();
        }

        // Second pass: the sharp source goes down first, then the blurred layer with its hole, so
        // the sharp image shows only through the hole.
        Bitmap meshBitmap = bitmap;
        bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        roundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(srcBitmap, 0, 0, roundPaint);
        canvas.drawBitmap(meshBitmap, 0, 0, roundPaint);

        // All intermediate bitmaps are freed; only the newly composed bitmap is returned.
        PhotoUtils.recycleBitmap(bitmapBlur);
        PhotoUtils.recycleBitmap(meshBitmap);
        PhotoUtils.recycleBitmap(srcBitmap);
        Logger.d(this, "createBitmap", "finish create bitmap");
        return bitmap;
    }

    @Override
    protected BaseActionView onCreateActionView(Context context) {
        return new EditSelectActionView(context);
    }

    @Override
    protected List<EditActionItem> onCreateListActionItem() {
        List<EditActionItem> actionItemList = new ArrayList<>();
        actionItemList.add(new EditSelectActionItem(ACTION_BLUR_RADIAL, getString(R.string.action_blur_radial),
                R.drawable.ic_action_blur_radial, R.drawable.ic_action_blur_radial_pressed));
        actionItemList.add(new EditSelectActionItem(ACTION_BLUR_LINEAR, getString(R.string.action_blur_linear),
                R.drawable.ic_action_blur_linear, R.drawable.ic_action_blur_linear_pressed));
        return actionItemList;
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView actionItemView, EditActionItem actionItem) {
        // Deselects the previously chosen item and stores the new id, so the next selection knows
        // which item to clear.
        EditSelectActionItem selectActionItem = (EditSelectActionItem) mActionView.getActionItem(mSelectedActionId);
        if (selectActionItem != null) {
            selectActionItem.setSelected(false);
        }
        selectActionItem = (EditSelectActionItem) actionItem;
        selectActionItem.setSelected(true);
        mSelectedActionId = selectActionItem.getId();
        mActionView.notifyUpdateChange();

        // Only the view's mode changes; createBitmap later reads isRadialBlur from the view to
        // choose the shape.
        switch (actionItem.getId()) {
            case ACTION_BLUR_RADIAL: {
                mRadialBlurImageView.setRadialBlur(true);
                break;
            }
            case ACTION_BLUR_LINEAR: {
                mRadialBlurImageView.setRadialBlur(false);
                break;
            }
        }
    }

    /**
     * Shows a progress indicator, builds and saves the final image in the background, then ends
     * the activity with the result.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgress();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Bitmap srcBitmap = createBitmap();
            // No path is produced when createBitmap returns null.
            String path = srcBitmap == null ? null : StorageUtils.saveToInternalStorage(BlurImageActivity.this, srcBitmap);
            // The bitmap is recycled after it has been written, since it is not needed once saved.
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Intent data = new Intent();
            // The caller reads the saved file path from this extra; with no file it keeps its photo.
            data.putExtra(EXTRA_TEMP_PHOTO_PATH, s);
            // A null path reports RESULT_CANCELED; the extra is still attached.
            setResult(s == null ? RESULT_CANCELED : RESULT_OK, data);
            finish();
            hideLoadingProgress();
        }
    }

    /**
     * Preview only: Blurry blurs the given bitmap asynchronously straight into the focus view,
     * using the unscaled radius from mBlurRadius.
     */
    private void blurImage(Bitmap bitmap, int radius) {
        Logger.d(this, "onLoadedBitmap", "start blur image w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight() + ", radius: " + radius);
        Blurry.with(this).radius(radius).async()
                .from(bitmap).into(mRadialBlurImageView);
        Logger.d(this, "onLoadedBitmap", "end blur image");
    }

    @Override
    public void onRangeChangeListener(boolean byUser, RangeBar rangeBar, int leftPinIndex,
                                      int rightPinIndex, String leftPinValue, String rightPinValue) {
        Logger.d(this, "onRangeChangeListener", "leftPinIndex: " + leftPinIndex + ", rightPinIndex: " + rightPinIndex +
                ", leftPinValue: " + leftPinValue + ", rightPinValue: " + rightPinValue);
        // The label updates even before a bitmap is loaded; the radius and preview change only
        // once mBitmap is present and not recycled.
        mTvAdjustValue.setText(mBlurF[rightPinIndex]);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mRadiusBlur = mBlurRadius[rightPinIndex];
            blurImage(mBitmap, mBlurRadius[rightPinIndex]);
        }
    }
}
