/*
 * Lets the user rotate and mirror a loaded photo, then writes the result to internal storage and
 * returns its path to the caller. Picking one of the four actions changes only the preview in
 * mImageSurfaceView; the loaded bitmap is not touched until Done. Done hands that bitmap to
 * SaveImageTask. The task reads the preview's rotation and flip state on the main thread, applies
 * them as one matrix in the background, and finishes the screen with the saved path as its result.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionView;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public class RotateEditActivity extends BaseActivityEditPhoto {

    /**
     * Ids for the action items. onEditActionItemSelected switches on these same values, so a new
     * action needs both an item in onCreateListActionItem and a case in that switch.
     */
    private static final int ACTION_ROTATE_LEFT = 1;
    private static final int ACTION_ROTATE_RIGHT = 2;
    private static final int ACTION_FLIP_LEFT_RIGHT = 3;
    private static final int ACTION_FLIP_UP_DOWN = 4;
    /**
     * Bitmap received in onLoadedBitmap and used as the input to SaveImageTask. The task recycles
     * it right after the transform, or, when no new copy was made, after the write.
     */
    private Bitmap mBmpMain;

    @Override
    protected void initLayout() {
        super.initLayout();
        mTvTitleAction.setText(R.string.title_screen_edit_rotate);
    }

    @Override
    protected BaseActionView onCreateActionView(Context context) {
        return new EditActionView(context);
    }

    @Override
    protected void onLoadedBitmap(Bitmap bitmap) {
        super.onLoadedBitmap(bitmap);
        mBmpMain = bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoUtils.recycleBitmap(mBitmapMain);
    }

    @Override
    protected boolean isInitImageWithOriginalSize() {
        return true;
    }

    @Override
    protected List<EditActionItem> onCreateListActionItem() {
        List<EditActionItem> actionItems = new ArrayList<>();
        actionItems.add(new EditActionItem(ACTION_ROTATE_LEFT, getString(R.string.action_rotate_left),
                R.drawable.ic_action_rotate_left_selector));
        actionItems.add(new EditActionItem(ACTION_ROTATE_RIGHT, getString(R.string.action_rotate_right),
                R.drawable.ic_action_rotate_right_selector));
        actionItems.add(new EditActionItem(ACTION_FLIP_LEFT_RIGHT, getString(R.string.action_flip_left_right),
                R.drawable.ic_action_flip_left_right_selector));
        actionItems.add(new EditActionItem(ACTION_FLIP_UP_DOWN, getString(R.string.action_flip_up_down),
                R.drawable.ic_action_flip_up_down_selector));
        return actionItems;
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView itemView, EditActionItem actionItem) {
        // Each pick only transforms the preview, which keeps the running state; getRotationInfo
        // and the flip getters read it back when saving. Unknown ids are ignored.
        switch (actionItem.getId()) {
            case ACTION_ROTATE_LEFT:
                mImageSurfaceView.rotateToLeft();
                break;
            case ACTION_ROTATE_RIGHT:
                mImageSurfaceView.rotateToRight();
                break;
            case ACTION_FLIP_LEFT_RIGHT:
                mImageSurfaceView.flipHorizontal();
                break;
            case ACTION_FLIP_UP_DOWN:
                mImageSurfaceView.flipVertical();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ic_btn_done) {
            new SaveImageTask().execute(mBmpMain);
        } else {
            super.onClick(view);
        }
    }

    private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        /**
         * These defaults mean no change: 0 degrees and scale factors of 1 leave the matrix as
         * identity, and doInBackground skips both steps.
         */
        private float mRotation = 0;
        private float mFlipX = 1;
        private float mFlipY = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgress();
            // Preview state is copied here on the main thread before doInBackground starts; the
            // background thread uses only these copies.
            mRotation = mImageSurfaceView.getRotationInfo();
            mFlipX = mImageSurfaceView.getFlipXInfo();
            // A vertical flip value other than -1 is negated into mFlipY, while -1 leaves mFlipY
            // at 1. So a preview value of 1 saves as -1, and -1 saves as 1.
            if (mImageSurfaceView.getFlipYInfo() != -1) {
                mFlipY = -1 * mImageSurfaceView.getFlipYInfo();
            }

            Logger.d(this, "onPreExecute", "mRotation: " + mRotation + ", mFlipX: "
                    + mFlipX + ", mFlipY: " + mFlipY);
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            Bitmap bmpInput = bitmaps[0];
            Matrix matrix = new Matrix();

            if (mRotation != 0) {
                // The angle is negated before use, so a preview rotation of 90 becomes
                // setRotate(-90, ...). Pivots use integer division: a width of 1001 pivots at 500.
                matrix.setRotate(-mRotation, bmpInput.getWidth() / 2, bmpInput.getHeight() / 2);
            }

            if (mFlipX != 1 || mFlipY != 1) {
                // preScale puts the mirror before the rotation, so points are flipped first and
                // then turned. Factors (-1, 1) mirror left to right about the centre.
                matrix.preScale(mFlipX, mFlipY, bmpInput.getWidth() / 2, bmpInput.getHeight() / 2);
            }

            int width = bmpInput.getWidth();
            int height = bmpInput.getHeight();

            // createBitmap sizes its output to the mapped bounds, so a 4000x3000 input turned by
            // 90 degrees comes out 3000x4000. With an identity matrix it may return the input
            // itself, which is why the identity check below comes before recycling.
            Bitmap bmp = Bitmap.createBitmap(bmpInput, 0, 0, width, height, matrix, false);
            if (bmp != bmpInput) {
                PhotoUtils.recycleBitmap(bmpInput);
            }
            Logger.d(this, "doInBackground", "Original: width: " + bmpInput.getWidth() + ", height: " + bmpInput.getHeight());
            Logger.d(this, "doInBackground", "New: width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
            // The bitmap is recycled after the write. When createBitmap returned the input itself,
            // this is the step that frees the loaded bitmap.
            String path = StorageUtils.saveToInternalStorage(RotateEditActivity.this, bmp);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoadingProgress();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TEMP_PHOTO_PATH, s);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
