/*
 * Lets the user place sticker images over a loaded photo, then flattens photo and stickers into
 * one bitmap saved to internal storage. Sticker categories come from a JSON config. A cached copy
 * is shown first; a server copy replaces it when its version is higher, rebuilding one pager page
 * and one tab per category. Tapping a sticker loads its bitmap in AddStickerTask and adds a
 * StickerImageView over the photo; mListStickerImageView tracks these views and onRemoved prunes
 * it. OK runs SaveImageTask, which maps each sticker's on-screen box into photo pixels, draws it
 * onto a copy of the photo and returns the saved path.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.calmeren.cam360.pro2017.Cam360Application;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.adapter.FragmentAdapter;
import com.calmeren.cam360.pro2017.data.helper.HelperStickerTask;
import com.calmeren.cam360.pro2017.data.item.StickerCategory;
import com.calmeren.cam360.pro2017.data.item.StickerItem;
import com.calmeren.cam360.pro2017.editphoto.sticker.FragmentStickerPage;
import com.calmeren.cam360.pro2017.editphoto.sticker.StickerImageView;
import com.calmeren.cam360.pro2017.editphoto.sticker.StickerView;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.wysaid.texUtils.TextureRenderer;

public class StickerEditActivity extends BaseActivityEditPhoto implements FragmentStickerPage.OnStickerItemClickListener, StickerView.OnStickerListener {

    private RelativeLayout mLnrTabs;
    private RelativeLayout mRootView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentAdapter mFragmentAdapter;
    private FragmentStickerPage.OnStickerItemClickListener mOnStickerItemClickListener;
    private ImageView mImgBtnCancel;
    private ImageView mImgBtnOk;
    private final Handler mHandler = new Handler();
    /**
     * Categories currently shown. Each config that has at least one category replaces them as a
     * whole.
     */
    private List<StickerCategory> mListStickerCategory = new ArrayList<>();
    /**
     * The same list object is given to mFragmentAdapter in onCreate. updateStickerConfigFromJson
     * edits it in place and then notifies the adapter.
     */
    private List<FragmentStickerPage> mListFragmentStickers = new ArrayList<>();
    /**
     * Stickers in the order they were added. saveBitmap draws them in this order, so later
     * stickers land on top.
     */
    private List<StickerImageView> mListStickerImageView = new ArrayList<>();
    /**
     * Version of the cached config. It stays 0 when no cache exists or its version could not be
     * read. A server config is applied only when its version is higher than this.
     */
    private int mStickerConfigVersion;
    /**
     * The loaded photo. It is the base layer when saving and is recycled in onDestroy.
     */
    private Bitmap mBitmapRoot;


    @Override
    protected void initLayout() {
        super.initLayout();
        mLnrTabs = (RelativeLayout) findViewById(R.id.lnr_tabs);
        mLnrTabs.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) mLnrBottom.getLayoutParams();
        // A negative top margin equal to the bar's own height pulls the bottom bar up by that
        // height; a 48-pixel bar gets topMargin -48.
        paramsBottom.topMargin = -paramsBottom.height;
        mLnrBottom.setLayoutParams(paramsBottom);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setVisibility(View.VISIBLE);
        // The adapter has no pages yet; initFragmentsSticker, called at the end of this method,
        // fills them.
        mViewPager.setAdapter(mFragmentAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab layout takes its tabs from the pager's adapter. That is why
        // updateStickerConfigFromJson sets the adapter again after changing pages.
        mTabLayout.setupWithViewPager(mViewPager);

        mImgBtnCancel = (ImageView) findViewById(R.id.img_btn_cancel);
        mImgBtnCancel.setOnClickListener(this);

        mImgBtnOk = (ImageView) findViewById(R.id.img_btn_ok);
        mImgBtnOk.setOnClickListener(this);
        mTvTitleAction.setText(R.string.title_screen_edit_sticker);

        mRootView = (RelativeLayout) findViewById(R.id.container_image_surface_view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainerMenuItems.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mContainerMenuItems.setLayoutParams(params);

        initFragmentsSticker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initLayout passes mFragmentAdapter to setAdapter, so the adapter is created before
        // super.onCreate in case the base class lays out the screen from there.
        mFragmentAdapter = new FragmentAdapter(getApplicationContext(), getSupportFragmentManager(), mListFragmentStickers);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoUtils.recycleBitmap(mBitmapRoot);
    }

    private void initFragmentsSticker() {
        String stickerConfig = HelperStickerTask.getConfigStickerFromFile(this);
        // With an empty cache nothing is shown until the server answers. The version stays 0, so
        // any server version above 0 is applied.
        if (!TextUtils.isEmpty(stickerConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(stickerConfig);
                // A parse failure is only logged. The version keeps its current value, and the
                // same string is still handed to updateStickerConfigFromJson.
                mStickerConfigVersion = jsonObject.getInt("version");
            } catch (JSONException e) {
                Logger.w(this, "initFragmentsSticker", e.toString());
            }
            updateStickerConfigFromJson(stickerConfig);
        }
        // The server is asked on every opening, even when a cache exists.
        checkDataFromServer();
    }

    @Override
    protected boolean isInitImageWithOriginalSize() {
        return true;
    }

    private void updateStickerConfigFromJson(String stickerConfig) {
        List<StickerCategory> stickerCategory = HelperStickerTask.getStickerCategories(stickerConfig);
        // A null or empty category list leaves the current categories, pages and tabs as they
        // were.
        if (stickerCategory != null && stickerCategory.size() > 0) {
            mListStickerCategory.clear();
            mListStickerCategory.addAll(stickerCategory);
            mListFragmentStickers.clear();

            for (StickerCategory item : mListStickerCategory) {
                FragmentStickerPage fragmentSticker = FragmentStickerPage.newInstance(item.getId());
                fragmentSticker.setOnStickerItemClickListener(this);
                mListFragmentStickers.add(fragmentSticker);
            }

            mFragmentAdapter.notifyDataSetChanged();
            // Setting the adapter again makes the tab layout rebuild its tabs from the new pages.
            // The loop below needs tab i to match category i, so getTabAt must find one tab per
            // category.
            mViewPager.setAdapter(mFragmentAdapter);
            for (int i = 0; i < mListStickerCategory.size(); i++) {
                StickerCategory item = mListStickerCategory.get(i);
                View customView = View.inflate(this, R.layout.custom_tabview, null);
                ImageView imgIconTab = (ImageView) customView.findViewById(R.id.img_icon_tab);

                // The tab icon loads asynchronously from the category thumbnail, while the custom
                // view is attached to the tab right away.
                Glide.with(this)
                        .load(item.getThumbnail())
                        .fitCenter()
                        .into(imgIconTab);

                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                tab.setCustomView(customView);
            }
        }
    }

    private void checkDataFromServer() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://config.example/ios-manager/control-photo/config_icon.php?type=sticker";
        client.get(this, url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only logged, so the cached stickers stay in use.
                Logger.w(this, "onFailure", "responseString: " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Cam360Application application = (Cam360Application) getApplication();
                    // The response is decoded before JSON parsing, and it is the decoded text, not
                    // the raw response, that gets cached.
                    String decodeBase64 = application.getSecurityUtil().decodeResponseStringFromServer(responseString);
                    JSONObject jsonObject = new JSONObject(decodeBase64);
                    int version = jsonObject.getInt("version");
                    // Equal or lower versions are ignored: a cached version 3 is replaced by 4 but
                    // not by 3.
                    if (version > mStickerConfigVersion) {
                        HelperStickerTask.saveConfigStickerToFile(getApplicationContext(), decodeBase64);
                        // A screen closed meanwhile only keeps the config, for its next opening.
                        if (!getSupportFragmentManager().isDestroyed()) {
                            updateStickerConfigFromJson(decodeBase64);
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON or lacks an integer version is logged and
                    // otherwise ignored.
                    Logger.e(this, "onSuccess", e.toString());
                }
            }
        });
    }


    @Override
    protected BaseActionView onCreateActionView(Context context) {
        // This screen has no action row; stickers are picked from the pager pages instead.
        return null;
    }

    @Override
    protected List<EditActionItem> onCreateListActionItem() {
        return null;
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView itemView, EditActionItem actionItem) {
        Logger.d(this, "onEditActionItemSelected", "action: " + actionItem.getTitle());
    }

    @Override
    public void onStickerItemClicked(StickerItem stickerItem) {
        Logger.d(this, "onStickerItemClicked", "item: " + stickerItem.getPath());
        // The sticker bitmap is read off the main thread, and the view is added only once the
        // bitmap arrives.
        new AddStickerTask(this).execute(stickerItem.getPath());
    }

    @Override
    protected void onLoadedBitmap(Bitmap bitmap) {
        super.onLoadedBitmap(bitmap);
        mBitmapRoot = bitmap;
    }

    private class AddStickerTask extends AsyncTask<String, Void, Bitmap> {

        private Activity mActivity;

        public AddStickerTask(Activity context) {
            mActivity = context;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Runs on a worker thread. A null result means the sticker could not be read.
            return PhotoUtils.getBitmap(mActivity, strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // An unreadable sticker adds no view and leaves mListStickerImageView unchanged.
            if (bitmap == null) {
                Logger.d(this, "onPostExecute", "bitmap is null");
                return;
            } else {
                Logger.d(this, "onPostExecute", "bitmap not null");
            }

            StickerImageView sticker = new StickerImageView(mActivity);
            sticker.setImageBitmap(bitmap);
            // The activity receives both the clicks and the removal callback, so onRemoved can
            // drop this view from mListStickerImageView.
            sticker.setOnClickListener(StickerEditActivity.this);
            sticker.setOnStickerListener(StickerEditActivity.this);
            mListStickerImageView.add(sticker);

            // Each new sticker starts as a 100 dp square centred in the image container.
            int size = (int) CommonMethod.convertDpToPixel(100, mActivity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRootView.addView(sticker, params);

            View tempView = new View(StickerEditActivity.this);
            RelativeLayout.LayoutParams paramsTemp = new RelativeLayout.LayoutParams(1, 1);
            paramsTemp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            paramsTemp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mRootView.addView(tempView, paramsTemp);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_btn_ok) {
            // OK composes and saves the image; cancel closes the screen without setting a result.
            new SaveImageTask().execute();
        } else if (view.getId() == R.id.img_btn_cancel) {
            finish();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onRemoved(StickerView stickerView) {
        // Keeps the list to stickers still on screen, so removed ones are not drawn into the saved
        // image.
        mListStickerImageView.remove(stickerView);
    }

    private class SaveImageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveBitmap();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs after saveBitmap has finished reading the views and bitmaps, so they can be
            // torn down here.
            for (StickerImageView stickerImageView : mListStickerImageView) {
                stickerImageView.removeFromParent();
                // The sticker's bitmap is freed only once its view no longer draws it.
                PhotoUtils.recycleBitmap(stickerImageView.getImageBitmap());
            }
            mListStickerImageView.clear();
            hideLoadingProgress();
            Logger.d(this, "onPostExecute", "result: " + s);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TEMP_PHOTO_PATH, s);
            // A photo that could not be composed closes the tool as cancelled; the editor keeps its
            // photo.
            setResult(s != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
            Cam360Application application = (Cam360Application) getApplication();
            application.showPopup();
        }

        private String saveBitmap() {
            // Declared outside the try block so the catch block can free a partly drawn result.
            Bitmap bitmap = null;

            try {
                // The output has the image's own pixel size, not its on-screen size, and the photo
                // is stretched to fill the whole rectangle.
                bitmap = Bitmap.createBitmap(mImageSurfaceView.getImageWidth(), mImageSurfaceView.getImageheight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                Rect r = new Rect(0, 0, mImageSurfaceView.getImageWidth(), mImageSurfaceView.getImageheight());
                c.drawBitmap(mBitmapRoot, null, r, null);
                // The viewport gives where and at what size the image is shown on screen. It links
                // view coordinates to image pixels.
                TextureRenderer.Viewport viewport = mImageSurfaceView.getImageViewPort();

                Logger.d(this, "saveBitmap", "mListStickerImageView.size: " + mListStickerImageView.size());
                for (StickerImageView stickerImageView : mListStickerImageView) {
                    // Screen pixels per image pixel on each axis. For example, a 1080-pixel-wide
                    // image shown 540 pixels wide gives ratioX 0.5, so a sticker 200 pixels wide
                    // on screen becomes 400 image pixels.
                    float ratioX = (float) viewport.width / mImageSurfaceView.getImageWidth();
                    float ratioY = (float) viewport.height / mImageSurfaceView.getImageheight();
                    Bitmap oldBitmap = stickerImageView.getImageBitmap();

                    // The rotation is cast to whole degrees, so 30.7 becomes 30.
                    int rotate = (int) stickerImageView.getRotation();
                    double angleInRadians = Math.toRadians(rotate);
                    Logger.d(this, "saveBitmap", "rotate: " + rotate);


                    float w = stickerImageView.getMainView().getWidth() / ratioX;
                    float h = stickerImageView.getMainView().getHeight() / ratioY;
                    Logger.d(this, "saveBitmap", "w: " + w + ", h: " + h);
                    double sin = Math.abs(Math.sin(angleInRadians));
                    double cos = Math.abs(Math.cos(angleInRadians));

                    Rect borderRect = stickerImageView.getRectMainView();
                    // Size of the rotated sticker's bounding box in image pixels. With w 400 and h
                    // 200, 90 degrees gives sin 1 and cos 0, so 200x400. At 45 degrees both are
                    // about 0.707, giving about 424x424.
                    int newWidth = (int) (w * cos + h * sin);
                    int newHeight = (int) (w * sin + h * cos);


                    Matrix matrix = new Matrix();
                    // The rotation matches the sticker view, and with isFlip the x mirror is
                    // applied before the rotation. createBitmap below sizes its output to the
                    // mapped bounds, so the pivot does not shift the content inside that bitmap.
                    matrix.setRotate(rotate, borderRect.right / 2, borderRect.bottom / 2);
                    if (stickerImageView.isFlip()) {
                        matrix.preScale(-1, 1);
                    }


                    float[] pointLeftTop = {borderRect.left, borderRect.top};
                    float[] pointRightTop = {borderRect.right, borderRect.top};
                    // Right bottom
                    float[] pointRightBottom = {borderRect.right, borderRect.bottom};
                    float[] pointLeftBottom = {borderRect.left, borderRect.bottom};
                    Matrix matrixPoints = new Matrix();
                    matrixPoints.setRotate(rotate, borderRect.right / 2, borderRect.bottom / 2);
                    // The same rotation is applied to the four corners of the main view's
                    // rectangle, so their minima show how far the rotated box starts from the
                    // rectangle's frame. Example: corners (0,0) to (100,50) turned 90 degrees
                    // about (50,25) map to x 25..75 and y -25..75, giving leftMost 25 and topMost
                    // -25.
                    matrixPoints.mapPoints(pointLeftTop);
                    matrixPoints.mapPoints(pointLeftBottom);
                    matrixPoints.mapPoints(pointRightTop);
                    matrixPoints.mapPoints(pointRightBottom);

                    Logger.d(this, "saveBitmap", "pointLeftTop: " + pointLeftTop[0] + "," + pointLeftTop[1] +
                            ", pointRightTop: " + pointRightTop[0] + "," + pointRightTop[1] +
                            ", pointRightBottom: " + pointRightBottom[0] + "," + pointRightBottom[1] +
                            ", pointLeftBottom: " + pointLeftBottom[0] + "," + pointLeftBottom[1]);

                    float leftMost = Math.min(Math.min(pointLeftTop[0], pointLeftBottom[0]), Math.min(pointRightTop[0], pointRightBottom[0]));
                    float topMost = Math.min(Math.min(pointLeftTop[1], pointLeftBottom[1]), Math.min(pointRightTop[1], pointRightBottom[1]));


                    float stickerImgX = stickerImageView.getX();
                    float stickerImgY = stickerImageView.getY();
                    float mainViewX = stickerImageView.getMainView().getX();
                    float mainViewY = stickerImageView.getMainView().getY();
                    float borderViewX = stickerImageView.getBorderView().getX();
                    float borderViewY = stickerImageView.getBorderView().getY();

                    Logger.d(this, "saveBitmap", "leftMost: " + leftMost + ", topMost: " + topMost);
                    Logger.d(this, "saveBitmap", "stickerImageView.getImageViewScale().getHeight()" + stickerImageView.getImageViewScale().getHeight());


                    // The box's top-left corner in image pixels. It starts from the sticker's
                    // position plus the main view's offset from the border view, subtracts the
                    // viewport corner to move from the screen origin to the image origin, then
                    // adds half of getImageViewScale's height and the rotated corner offset. The
                    // sum is divided by the ratio. Both axes add that same height.
                    int left = (int) ((mainViewX - borderViewX + stickerImgX - viewport.x + stickerImageView.getImageViewScale().getHeight() / 2 + leftMost) / ratioX);
                    int top = (int) ((mainViewY - borderViewY + stickerImgY - viewport.y + stickerImageView.getImageViewScale().getHeight() / 2 + topMost) / ratioY);

                    // The destination takes the bounding-box size worked out above, and drawBitmap
                    // scales the rotated sticker into it.
                    int right = left + newWidth;
                    int bottom = top + newHeight;

                    // Rotated, and if needed mirrored, copy at the sticker bitmap's own pixel
                    // size, which drawBitmap then scales into r.
                    Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);

                    r = new Rect(left, top, right, bottom);
                    c.drawBitmap(newBitmap, null, r, null);
                    // Only the temporary copy is freed. The original is still shown by its view
                    // until onPostExecute.
                    if (newBitmap != oldBitmap) {
                        PhotoUtils.recycleBitmap(newBitmap);
                    }
                }
            } catch (Exception ex) {
                // Any failure frees the partial result and returns null, which onPostExecute turns
                // into RESULT_CANCELED.
                Logger.e(this, "saveBitmap", ex.toString());
                PhotoUtils.recycleBitmap(bitmap);
                return null;
            }
            // The composed bitmap is needed only for the write and is recycled right after it.
            String fileTempImagePath = StorageUtils.saveToInternalStorage(StickerEditActivity.this, bitmap);
            PhotoUtils.recycleBitmap(bitmap);
            return fileTempImagePath;
        }
    }
}
