/*
 * Shows a photo handed in through the intent and lets the user pass it through separate editor
 * activities, each started for a result with the current PhotoItem. When an editor returns OK, its
 * temporary path becomes the new editing path, Glide reloads the preview, the stored dimensions
 * are refreshed and the photo is marked edited. Saving runs on a background task that hands the
 * path to StorageUtils, reports by toast, closes this screen and opens the share screen when a
 * saved path comes back. Leaving with edits first asks whether to save. updateImageEffect keeps
 * mPathEditing and the path inside mPhotoItem in step.
 */
package com.calmeren.cam360.pro2017;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.calmeren.cam360.pro2017.editphoto.AdjustColorActivity;
import com.calmeren.cam360.pro2017.editphoto.AdjustEditActivity;
import com.calmeren.cam360.pro2017.editphoto.BaseActivityEditPhoto;
import com.calmeren.cam360.pro2017.editphoto.BlurImageActivity;
import com.calmeren.cam360.pro2017.editphoto.CropImageActivity;
import com.calmeren.cam360.pro2017.editphoto.EffectEditActivity;
import com.calmeren.cam360.pro2017.editphoto.RotateEditActivity;
import com.calmeren.cam360.pro2017.editphoto.StickerEditActivity;
import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.cam360.pro2017.photolist.PhotoItem;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.view.Cam360ImageGLSurfaceView;
import com.calmeren.cam360.pro2017.view.dialog.DialogCustom;
import com.calmeren.cam360.pro2017.view.dialog.DialogCustomView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionView;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.view.ImageGLSurfaceView;

public class EditActivity extends BaseActivity implements View.OnClickListener, BaseActionView.OnEditActionItemSelectedListener {
    public static final String EXTRA_PHOTO = "extra_photo";
    /**
     * These ids only need to be distinct so onEditActionItemSelected can tell them apart; the
     * order items are added in initActionView, not these numbers, sets their order on screen.
     */
    private static final int ACTION_STICKER = 1;
    private static final int ACTION_EFFECT = 2;
    private static final int ACTION_CROP = 3;
    private static final int ACTION_ROTATE = 4;
    private static final int ACTION_BLUR = 5;
    private static final int ACTION_ADJUST = 6;
    private static final int ACTION_COLOR = 7;
    /**
     * Filled by initActionView, which onCreate runs through initContext before initLayout hands
     * this list to the action view.
     */
    private List<EditActionItem> mListActionEditEffect = new ArrayList<>();
    private TextView mTvLeftAction, mTvRightAction;
    private ImageView mImageView;
    private Cam360ImageGLSurfaceView mImgSurfaceView;
    private EditActionView mEditActionView;
    private ProgressWheel mLoadingProgressBar;
    private Bitmap mBitmap;
    /**
     * Set once the GL surface exists; the surface callback pushes mBitmap only when it is non-null
     * and not recycled.
     */
    private boolean mIsCreatedCameraSurfaceView;
    /**
     * Path that the preview shows and that editors and saving receive; editors are not started
     * while it is empty.
     */
    private String mPathEditing;
    private PhotoItem mPhotoItem;
    /**
     * Turned on only by an OK editor result. It decides whether the right action saves and whether
     * leaving asks first.
     */
    private boolean mEdited;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        initContext();
        initLayout();
        // The caller must put a PhotoItem under EXTRA_PHOTO, because updateImageEffect reads and
        // writes it straight away.
        mPhotoItem = (PhotoItem) getIntent().getSerializableExtra(EXTRA_PHOTO);
        updateImageEffect(mPhotoItem.getData());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(this, "onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);
        // The request code matches the one used in startActivityEditForResult. Only an OK result
        // replaces the image, so a cancelled editor leaves the current path as it was.
        if (requestCode == BaseActivityEditPhoto.REQUEST_CODE_EDIT_PHOTO && resultCode == Activity.RESULT_OK) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            // An OK result must carry an intent with this extra; the path then replaces the
            // current one for the preview, later editors and saving.
            String pathTemp = data.getStringExtra(BaseActivityEditPhoto.EXTRA_TEMP_PHOTO_PATH);
            Logger.d(this, "onActivityResult", "pathTemp: " + pathTemp);
            updateImageEffect(pathTemp);
            // The next editor sizes its preview from these, so they follow the new photo.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is read, so no pixels are allocated; if the file cannot be
            // decoded the reported width and height are -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathTemp, options);
            mPhotoItem.setWidth(options.outWidth);
            mPhotoItem.setHeight(options.outHeight);
            mEdited = true;
        }
    }

    private void initContext() {
        initActionView();
    }

    private void initLayout() {
        mTvLeftAction = (TextView) findViewById(R.id.tv_left_action);
        mTvLeftAction.setOnClickListener(this);
        mTvRightAction = (TextView) findViewById(R.id.tv_right_action);
        mTvRightAction.setOnClickListener(this);

        mLoadingProgressBar = (ProgressWheel) findViewById(R.id.content_loading_progress_bar);
        mLoadingProgressBar.setVisibility(View.GONE);

        mImageView = (ImageView) findViewById(R.id.image_view);
        mImgSurfaceView = (Cam360ImageGLSurfaceView) findViewById(R.id.image_surface_view);
        mImgSurfaceView.setBackgroundSurfaceColor(getResources().getColor(R.color.bg_image_surfaceview));
        mImgSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        mImgSurfaceView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                mIsCreatedCameraSurfaceView = true;
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mImgSurfaceView.setImageBitmap(mBitmap);
                }
            }
        });

        mEditActionView = (EditActionView) findViewById(R.id.edit_action_view);
        mEditActionView.setMode(BaseActionView.Mode.SCROLL_WITH_MARGIN);
        mEditActionView.setOnEditActionItemSelectedListener(this);
        mEditActionView.setActionItems(mListActionEditEffect);
    }

    /**
     * Stores the path both in the field and in mPhotoItem so the next editor gets the latest file,
     * shows the spinner, then loads the file into the image view with Glide. The spinner is hidden
     * whether the load succeeds or fails.
     */
    private void updateImageEffect(String pathImage) {
        mPathEditing = pathImage;
        mPhotoItem.setData(mPathEditing);
        Logger.d(this, "updateImageEffect", "path: " + mPathEditing);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(mPathEditing)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mLoadingProgressBar.setVisibility(View.INVISIBLE);
                        // Returning false leaves Glide to finish the request its usual way; the
                        // listener only hides the spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mLoadingProgressBar.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .into(mImageView);
    }

    /**
     * Builds one item per action id. The add order below (effect, sticker, adjust, blur, crop,
     * rotate, color) is the order the action view receives them in.
     */
    private void initActionView() {
        EditActionItem actionSticker = new EditActionItem(ACTION_STICKER, getString(R.string.action_sticker), R.drawable.ic_action_sticker_selector);
        EditActionItem actionEffect = new EditActionItem(ACTION_EFFECT, getString(R.string.action_effect), R.drawable.ic_action_effect_selector);
        EditActionItem actionCrop = new EditActionItem(ACTION_CROP, getString(R.string.action_crop), R.drawable.ic_action_crop_selector);
        EditActionItem actionRotate = new EditActionItem(ACTION_ROTATE, getString(R.string.action_rotate), R.drawable.ic_action_rotate_selector);
        EditActionItem actionAdjust = new EditActionItem(ACTION_ADJUST, getString(R.string.action_adjust), R.drawable.ic_action_adjust_selector);
        EditActionItem actionBlur = new EditActionItem(ACTION_BLUR, getString(R.string.action_blur), R.drawable.ic_action_blur_selector);
        EditActionItem actionColor = new EditActionItem(ACTION_COLOR, getString(R.string.action_color), R.drawable.ic_action_effect_selector);

        mListActionEditEffect.add(actionEffect);
        mListActionEditEffect.add(actionSticker);
        mListActionEditEffect.add(actionAdjust);
        mListActionEditEffect.add(actionBlur);
        mListActionEditEffect.add(actionCrop);
        mListActionEditEffect.add(actionRotate);
        mListActionEditEffect.add(actionColor);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left_action:
                finishScreen();
                break;
            // Save is offered only after an edit and with a non-empty path; otherwise the click
            // does nothing. The task is built to close this screen once saving ends.
            case R.id.tv_right_action:
                if (mEdited) {
                    if (!TextUtils.isEmpty(mPathEditing)) {
                        new SaveImageTask(true).execute(mPathEditing);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * With edits, a dialog asks whether to save: "no" closes without saving, "yes" starts the save
     * task, which closes the screen itself in onPostExecute. Without edits the screen closes at
     * once.
     */
    private void finishScreen() {
        if (mEdited && mPathEditing != null) {
            final DialogCustom dialogCustom = new DialogCustom(this);
            dialogCustom.getDialogview().setMessage(R.string.msg_save_image_before_exit);
            dialogCustom.getDialogview().setButtonLeft(R.string.btn_dialog_no, new DialogCustomView.OnClickListener() {
                @Override
                public void onClickedButton(DialogCustomView.ButtonType type) {
                    dialogCustom.dismiss();
                    finish();
                }
            });
            dialogCustom.getDialogview().setButtonRight(R.string.btn_dialog_yes, new DialogCustomView.OnClickListener() {
                @Override
                public void onClickedButton(DialogCustomView.ButtonType type) {
                    // The task's own progress dialog appears in onPreExecute, so this dialog can
                    // be dismissed right after starting it.
                    new SaveImageTask(true).execute(mPathEditing);
                    dialogCustom.dismiss();
                }
            });
            dialogCustom.show();
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the left action, asking first about an edited photo.
        finishScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap only if one is set and not already recycled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView itemView, EditActionItem actionItem) {
        // Maps each action id to its editor activity; ids with no case are ignored.
        switch (actionItem.getId()) {
            case ACTION_STICKER:
                startActivityEditForResult(StickerEditActivity.class);
                break;
            case ACTION_EFFECT:
                startActivityEditForResult(EffectEditActivity.class);
                break;
            case ACTION_CROP:
                startActivityEditForResult(CropImageActivity.class);
                break;
            case ACTION_ROTATE:
                startActivityEditForResult(RotateEditActivity.class);
                break;
            case ACTION_BLUR:
                startActivityEditForResult(BlurImageActivity.class);
                break;
            case ACTION_ADJUST:
                startActivityEditForResult(AdjustEditActivity.class);
                break;
            case ACTION_COLOR:
                startActivityEditForResult(AdjustColorActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Every editor gets the same request code and the same PhotoItem, holding the current path and
     * dimensions, so onActivityResult handles their results alike.
     */
    private void startActivityEditForResult(Class cls) {
        if (!TextUtils.isEmpty(mPathEditing)) {
            Intent intent = new Intent(getApplicationContext(), cls);
            intent.putExtra(BaseActivityEditPhoto.EXTRA_PHOTO_EDIT_INFO, mPhotoItem);
            startActivityForResult(intent, BaseActivityEditPhoto.REQUEST_CODE_EDIT_PHOTO);
        }
    }


    /**
     * Saves the current photo off the main thread. The progress dialog is built in the
     * constructor, shown in onPreExecute and dismissed in onPostExecute, all on the UI thread;
     * only the storage call runs in the background.
     */
    private class SaveImageTask extends AsyncTask<String, Void, String> {
        private ProgressDialog mProgressDialog;
        /**
         * When true, the activity finishes once the save attempt ends, whether or not it
         * succeeded.
         */
        private boolean mIsFinishScreen;

        SaveImageTask(boolean finishScreen) {
            mIsFinishScreen = finishScreen;
            mProgressDialog = new ProgressDialog(EditActivity.this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.msg_save_image));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first path is used; a null path skips storage and yields null, which
            // onPostExecute reports as a failed save.
            return params[0] == null ? null : StorageUtils.savePhotoFromTemporary(getApplicationContext(), params[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A null or empty path from storage counts as failure; any other value is the saved
            // file's path.
            int messageResId = !TextUtils.isEmpty(path) ? R.string.toast_save_image_success : R.string.toast_save_image_failed;
            Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
            if (mIsFinishScreen) {
                // finish() only schedules the close, so the share screen below can still be
                // started from this activity afterwards.
                EditActivity.this.finish();
            }
            // The share screen opens only after a successful save, marked as an edited photo item.
            if (!TextUtils.isEmpty(path)) {
                Intent intentShare = new Intent(getApplicationContext(), ShareActivity.class);
                intentShare.putExtra(ShareActivity.EXTRA_PHOTO_PATH, path);
                intentShare.putExtra(ShareActivity.EXTRA_ITEM_TYPE, ListItem.Type.PHOTO.name());
                intentShare.putExtra(ShareActivity.EXTRA_IS_EDITED_PHOTO, true);
                EditActivity.this.startActivity(intentShare);
            }
        }
    }
}
