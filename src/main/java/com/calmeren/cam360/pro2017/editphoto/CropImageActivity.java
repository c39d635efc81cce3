/*
 * Lets the user place a crop frame over the photo shown in the edit surface and saves that region
 * as a new file. Choosing a ratio item sets the ratio on CropFrameView, which keeps the frame
 * inside the image's on-screen viewport and resets it whenever the ratio or viewport changes.
 * Pressing done runs SaveImageTask: it snapshots frame and viewport on the UI thread, maps them to
 * bitmap pixels in the background, saves the cut, and returns its path to the caller as the
 * activity result.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.camera.CameraUtils;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.cam360.pro2017.view.Cam360ImageGLSurfaceView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditSelectActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditSelectActionView;
import com.calmeren.cam360.pro2017.view.editactionview.RatioCropActionItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.texUtils.TextureRenderer;

/**
 * Crops the photo to a frame drawn over the image, free or locked to a ratio.
 */
public class CropImageActivity extends BaseActivityEditPhoto {

    /**
     * These ids name both the action items and mSelectedActionId, so onCreate and the selection
     * handler look items up by them.
     */
    private static final int ACTION_RATIO_FREE = 1;
    private static final int ACTION_RATIO_1_1 = 2;
    private static final int ACTION_RATIO_3_4 = 3;
    private static final int ACTION_RATIO_9_16 = 4;

    private CropFrameView mCropFrameView;
    private int mSelectedActionId = ACTION_RATIO_FREE;

    @Override
    protected void initLayout() {
        super.initLayout();
        mTvTitleAction.setText(R.string.title_screen_edit_crop);
        mCropFrameView = new CropFrameView(this, mImageSurfaceView);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container_image_surface_view);
        container.addView(mCropFrameView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set up mActionView, and marks the free ratio as chosen to
        // match the frame's initial ratio of 0.
        EditSelectActionItem item = (EditSelectActionItem) mActionView.getActionItem(mSelectedActionId);
        item.setSelected(true);
        mActionView.notifyUpdateChange();
    }

    @Override
    protected BaseActionView onCreateActionView(Context context) {
        return new EditSelectActionView(context);
    }

    @Override
    protected List<EditActionItem> onCreateListActionItem() {
        List<EditActionItem> actionItems = new ArrayList<>();
        actionItems.add(new RatioCropActionItem(ACTION_RATIO_FREE, getString(R.string.action_ratio_free),
                R.drawable.ic_action_crop_ratio, R.drawable.ic_action_crop_ratio_pressed, CameraUtils.CropRatio.RATIO_FREE));
        actionItems.add(new RatioCropActionItem(ACTION_RATIO_1_1, getString(R.string.action_ratio_1_1),
                R.drawable.ic_action_crop_ratio, R.drawable.ic_action_crop_ratio_pressed, CameraUtils.CropRatio.RATIO_1_1));
        actionItems.add(new RatioCropActionItem(ACTION_RATIO_3_4, getString(R.string.action_ratio_3_4),
                R.drawable.ic_action_crop_ratio, R.drawable.ic_action_crop_ratio_pressed, CameraUtils.CropRatio.RATIO_3_4));
        actionItems.add(new RatioCropActionItem(ACTION_RATIO_9_16, getString(R.string.action_ratio_9_16),
                R.drawable.ic_action_crop_ratio, R.drawable.ic_action_crop_ratio_pressed, CameraUtils.CropRatio.RATIO_9_16));
        return actionItems;
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView itemView, EditActionItem actionItem) {
        EditSelectActionItem selectActionItem = (EditSelectActionItem) mActionView.getActionItem(mSelectedActionId);
        if (selectActionItem != null) {
            selectActionItem.setSelected(false);
        }
        RatioCropActionItem ratioItem = (RatioCropActionItem) actionItem;
        ratioItem.setSelected(true);
        mSelectedActionId = ratioItem.getId();
        mActionView.notifyUpdateChange();
        // Setting a ratio rebuilds the frame at full size for that ratio, so any earlier move or
        // resize is dropped.
        mCropFrameView.setRatio(ratioItem.getCropRatio());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ic_btn_done) {
            new SaveImageTask().execute();
        } else {
            super.onClick(view);
        }
    }

    private class SaveImageTask extends AsyncTask<Void, Void, String> {

        private RectF mFrame, mBounds;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgress();
            // Copies are taken on the UI thread, so touches during the save cannot change the
            // rectangles the background thread reads.
            mFrame = new RectF(mCropFrameView.getFrame());
            mBounds = new RectF(mCropFrameView.mBounds);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Bitmap bitmap = PhotoUtils.getBitmap(getApplicationContext(), mPhotoEditInfo.getData());
            // one scale for both sides, so the frame's ratio carries over to the photo
            float scale = bitmap.getWidth() / mBounds.width();
            // Frame coordinates are made relative to the image's on-screen corner, then scaled: a
            // 3000-pixel-wide bitmap shown 1000 wide gives scale 3, and a frame starting 100 right
            // of the image corner gives x = 300.
            int x = Math.round((mFrame.left - mBounds.left) * scale);
            int y = Math.round((mFrame.top - mBounds.top) * scale);
            // Width and height are capped at what is left of the bitmap past x and y, so rounding
            // cannot run the region off its edge; 2701 wanted from x 300 on 3000 pixels gives
            // 2700.
            int w = Math.min(Math.round(mFrame.width() * scale), bitmap.getWidth() - x);
            int h = Math.min(Math.round(mFrame.height() * scale), bitmap.getHeight() - y);
            Logger.d(this, "doInBackground", "crop x: " + x + ", y: " + y + ", w: " + w + ", h: " + h);
            Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
            String path = StorageUtils.saveToInternalStorage(CropImageActivity.this, cropped);
            // createBitmap may return the source itself when the region covers the whole bitmap,
            // so the cut is recycled separately only when it is a distinct object.
            if (cropped != bitmap) {
                PhotoUtils.recycleBitmap(cropped);
            }
            PhotoUtils.recycleBitmap(bitmap);
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoadingProgress();
            Intent intent = new Intent();
            // The saved path goes back to the calling screen as the result under
            // EXTRA_TEMP_PHOTO_PATH.
            intent.putExtra(EXTRA_TEMP_PHOTO_PATH, s);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The crop frame over the drawn image (the surface view's viewport), in the surface view's
     * coordinates. Dragging inside moves it; dragging its bottom right corner resizes it, keeping
     * the ratio when one is set.
     */
    private static class CropFrameView extends View {
        private final Cam360ImageGLSurfaceView mSurfaceView;
        private final Paint mPaint = new Paint();
        /**
         * mBounds mirrors the last valid image viewport and stays empty until one arrives; mFrame
         * is the crop, kept inside mBounds.
         */
        private final RectF mBounds = new RectF();
        private final RectF mFrame = new RectF();
        /**
         * mHandle is both the touch reach of the resize corner and the smallest width, and
         * free-ratio height, the frame can be dragged to.
         */
        private final float mHandle;
        /**
         * Width / height, 0 = free.
         */
        private float mRatio;
        private boolean mResizing;
        private float mLastX, mLastY;

        CropFrameView(Context context, Cam360ImageGLSurfaceView surfaceView) {
            super(context);
            mSurfaceView = surfaceView;
            mHandle = CommonMethod.convertDpToPixel(24, context);
            mPaint.setStrokeWidth(CommonMethod.convertDpToPixel(2, context));
        }

        void setRatio(CameraUtils.CropRatio ratio) {
            // A 3:4 ratio gives 0.75; getFrame runs first so the new frame is sized against the
            // current viewport rather than a stale one.
            mRatio = ratio.aspectY() == 0 ? 0 : (float) ratio.aspectX() / ratio.aspectY();
            getFrame();
            resetFrame();
        }

        /**
         * Starts the frame over whenever the drawn image has moved or changed size.
         */
        RectF getFrame() {
            TextureRenderer.Viewport vp = mSurfaceView.getImageViewPort();
            // A missing or zero-sized viewport leaves bounds and frame as they were, so nothing is
            // drawn until the image has been laid out.
            if (vp != null && vp.width > 0 && vp.height > 0 && (vp.x != mBounds.left || vp.y != mBounds.top
                    || vp.width != mBounds.width() || vp.height != mBounds.height())) {
                mBounds.set(vp.x, vp.y, vp.x + vp.width, vp.y + vp.height);
                resetFrame();
            }
            return mFrame;
        }

        /**
         * The largest frame of the ratio, centred on the image.
         */
        private void resetFrame() {
            float w = mBounds.width();
            float h = mBounds.height();
            // Trims the longer side: bounds 1000 by 800 with ratio 0.75 give w/h 1.25 > 0.75, so w
            // becomes 600 and h stays 800; a free ratio keeps the whole image.
            if (mRatio > 0) {
                if (w / h > mRatio) {
                    w = h * mRatio;
                } else {
                    h = w / mRatio;
                }
            }
            mFrame.set(mBounds.centerX() - w / 2, mBounds.centerY() - h / 2, mBounds.centerX() + w / 2, mBounds.centerY() + h / 2);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF frame = getFrame();
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The resize corner counts when the touch lies within mHandle of the bottom
                    // right corner on both axes; a touch outside both frame and corner returns
                    // false, so the gesture goes to other views.
                    mResizing = Math.abs(x - frame.right) < mHandle && Math.abs(y - frame.bottom) < mHandle;
                    mLastX = x;
                    mLastY = y;
                    return mResizing || frame.contains(x, y);
                case MotionEvent.ACTION_MOVE:
                    if (mResizing) {
                        // Width runs from the frame's left edge to the finger, stopped at the
                        // image's right edge and never below mHandle.
                        float w = Math.max(mHandle, Math.min(x, mBounds.right) - frame.left);
                        float h = mRatio > 0 ? w / mRatio : Math.max(mHandle, Math.min(y, mBounds.bottom) - frame.top);
                        // With a ratio, a height past the image bottom is cut to fit and the width
                        // recomputed: top 100, bottom 900, ratio 0.75 and w 700 give h 933, so h
                        // becomes 800 and w 600.
                        if (mRatio > 0 && frame.top + h > mBounds.bottom) {
                            h = mBounds.bottom - frame.top;
                            w = h * mRatio;
                        }
                        frame.right = frame.left + w;
                        frame.bottom = frame.top + h;
                    } else {
                        // Each step is clamped so the frame stops at the image edges: with frame
                        // right 950, bounds right 1000 and a finger move of 80, dx is 50.
                        float dx = Math.max(mBounds.left - frame.left, Math.min(mBounds.right - frame.right, x - mLastX));
                        float dy = Math.max(mBounds.top - frame.top, Math.min(mBounds.bottom - frame.bottom, y - mLastY));
                        frame.offset(dx, dy);
                        mLastX = x;
                        mLastY = y;
                    }
                    invalidate();
                    return true;
                // Up, cancel and other actions are consumed without change; mResizing is worked
                // out again on the next down.
                default:
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // getFrame runs first so a moved or resized image resets the frame before it is drawn.
            RectF frame = getFrame();
            if (mBounds.isEmpty()) {
                return;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getResources().getColor(R.color.crop_dim));
            // The dimmed area is four strips: full width above and below the frame, and left and
            // right strips only between its top and bottom, so no area is painted twice.
            canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
            mPaint.setColor(getResources().getColor(R.color.crop_frame));
            // A filled square half a handle wide sits inside the bottom right corner to mark the
            // resize point, then the outline is stroked; the shared paint's style is switched for
            // each.
            canvas.drawRect(frame.right - mHandle / 2, frame.bottom - mHandle / 2, frame.right, frame.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(frame, mPaint);
        }
    }
}
