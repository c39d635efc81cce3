/*
 * Shows photos and videos full screen in a ViewPager with one page per item, for either a single
 * item passed in the launching intent or every item of a folder queried through a cursor loader.
 * onCreate runs initContext, which reads the intent, starts the loader and builds the adapter and
 * action list, then initLayout, which binds those to the views. Each load result rebuilds
 * mListPhoto in getContentList, re-selects mPhotoPosition and calls onPageSelected directly. The
 * delete, edit, info and share actions always work on the fragment at the pager's current index.
 * Page changes broadcast a pause for the item on the previous page, tracked in mItemId.
 */
package com.calmeren.cam360.pro2017;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeren.cam360.pro2017.fragment.FragmentListItem;
import com.calmeren.cam360.pro2017.fragment.FragmentPhotoItem;
import com.calmeren.cam360.pro2017.fragment.FragmentVideoItem;
import com.calmeren.cam360.pro2017.photolist.AdapterPagerPhoto;
import com.calmeren.cam360.pro2017.photolist.CursorLoaderPhoto;
import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.cam360.pro2017.photolist.PhotoItem;
import com.calmeren.cam360.pro2017.photolist.PhotoPageTransformer;
import com.calmeren.cam360.pro2017.photolist.VideoItem;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.cam360.pro2017.view.dialog.DialogCustom;
import com.calmeren.cam360.pro2017.view.dialog.DialogCustomView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionView;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener, BaseActionView.OnEditActionItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
    /**
     * Loader id; onCreateLoader and onLoadFinished only act on this id.
     */
    private static final int LOADER_PHOTO = 1;

    /**
     * Action ids matched in onEditActionItemSelected; ACTION_EDIT_IMAGE is also enabled or
     * disabled per page in onPageSelected.
     */
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_EDIT_IMAGE = 2;
    private static final int ACTION_INFO = 3;
    private static final int ACTION_SHARE = 4;

    /**
     * Request code for the PhotoListActivity picker; onActivityResult only handles it together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_PHOTO_SELECTION = 1;

    /**
     * EXTRA_PHOTO_ITEM takes precedence: when it is present, position and folder are ignored and
     * no loader starts. The picker's result returns position and folder under these same keys.
     */
    public static final String EXTRA_PHOTO_POSITION = "extra_photo_position";
    public static final String EXTRA_PHOTO_ITEM = "extra_photo_item";
    public static final String EXTRA_FOLDER_ID = "extra_folder_id";

    /**
     * Filled by initActionItemView inside initContext and handed to mEditActionView in initLayout,
     * so it is complete before the view receives it.
     */
    private List<EditActionItem> mListActionHome = new ArrayList<EditActionItem>();
    /**
     * One fragment per pager page, indexed by page position; the loader clears and refills it on
     * every result, and the same list instance is given to the adapter.
     */
    private List<FragmentListItem> mListPhoto = new ArrayList<FragmentListItem>();

    private ImageView mBtnCamera;
    private EditActionView mEditActionView;
    private TextView mTvRightAction;
    private AdapterPagerPhoto mAdapterPagerPhoto;
    private ViewPager mViewPager;
    private TextView mTvTitle;

    /**
     * Index of the page to show, taken from the intent, from the picker result or from
     * onPageSelected; onLoadFinished resets it to 0 when it is past the end.
     */
    private int mPhotoPosition;
    /**
     * Folder passed to CursorLoaderPhoto; it must be set before the loader is created, because
     * onCreateLoader reads it at that moment.
     */
    private int mFolderId;
    private LoaderManager mLoaderManager;

    /**
     * Id of the item on the last selected page, used to pause that item's video when another page
     * is selected; it holds the int default until the first selection.
     */
    private int mItemId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_photo);

        // initContext must run first: initLayout gives the views the adapter and action list that
        // it creates.
        initContext();
        initLayout();
    }

    private void initContext() {
        mLoaderManager = getSupportLoaderManager();

        Intent intent = getIntent();

        if (intent.hasExtra(EXTRA_PHOTO_ITEM)) {
            mPhotoPosition = 0;

            // Single-item mode: the pager holds exactly one page and no query is ever made.
            PhotoItem photoItem = (PhotoItem) intent.getSerializableExtra(EXTRA_PHOTO_ITEM);
            mListPhoto.add(FragmentPhotoItem.newInstance(photoItem));
        } else {
            mPhotoPosition = intent.getIntExtra(EXTRA_PHOTO_POSITION, 0);
            mFolderId = intent.getIntExtra(EXTRA_FOLDER_ID, CursorLoaderPhoto.FOLDER_ALL_CONTENTS_ID);

            // forceLoad asks for the query right away instead of waiting for the loader's own
            // start logic.
            mLoaderManager.initLoader(LOADER_PHOTO, null, this).forceLoad();
        }

        mAdapterPagerPhoto = new AdapterPagerPhoto(getSupportFragmentManager(), this, mListPhoto);

        initActionItemView();
    }

    private void initLayout() {
        mBtnCamera = (ImageView) findViewById(R.id.ic_btn_camera);
        mBtnCamera.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_title_edit);

        mTvRightAction = (TextView) findViewById(R.id.tv_right_action);
        mTvRightAction.setOnClickListener(this);

        mEditActionView = (EditActionView) findViewById(R.id.edit_action_view);
        mEditActionView.setOnEditActionItemSelectedListener(this);
        mEditActionView.setActionItems(mListActionHome);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapterPagerPhoto);
        mViewPager.setPageTransformer(false, new PhotoPageTransformer());
        // In loader mode the list may still be empty here, so onLoadFinished selects the page
        // again once the items exist.
        mViewPager.setCurrentItem(mPhotoPosition, false);
    }

    /**
     * Builds the four actions in display order: delete, edit, info, share.
     */
    private void initActionItemView() {
        EditActionItem actionDelete = new EditActionItem(ACTION_DELETE, getString(R.string.action_delete), R.drawable.ic_action_delete_selector);
        EditActionItem actionEditEffect = new EditActionItem(ACTION_EDIT_IMAGE, getString(R.string.action_edit_effect),
                R.drawable.ic_action_edit_effect_selector);
        EditActionItem actionInfo = new EditActionItem(ACTION_INFO, getString(R.string.action_info), R.drawable.ic_action_info_selector);
        EditActionItem actionShare = new EditActionItem(ACTION_SHARE, getString(R.string.action_share), R.drawable.ic_action_share_selector);

        mListActionHome.add(actionDelete);
        mListActionHome.add(actionEditEffect);
        mListActionHome.add(actionInfo);
        mListActionHome.add(actionShare);
    }

    @Override
    public void onClick(View v) {
        // The camera button closes this screen and opens CaptureActivity; the right action opens
        // the list in pick mode, and its choice comes back through onActivityResult.
        switch (v.getId()) {
            default:
                break;

            case R.id.ic_btn_camera:
                finish();
                Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                startActivity(intent);

                break;

            case R.id.tv_right_action:
                Intent intentPhotoList = new Intent(this, PhotoListActivity.class);
                intentPhotoList.putExtra(PhotoListActivity.EXTRA_STARTED_FOR_RESULT, true);
                startActivityForResult(intentPhotoList, REQUEST_CODE_PHOTO_SELECTION);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO_SELECTION && resultCode == RESULT_OK) {
            mPhotoPosition = data.getIntExtra(EXTRA_PHOTO_POSITION, 0);
            mFolderId = data.getIntExtra(EXTRA_FOLDER_ID, CursorLoaderPhoto.FOLDER_ALL_CONTENTS_ID);

            // The old loader is destroyed because initLoader would reuse an existing loader built
            // with the old folder id; recreating it makes onCreateLoader use the new mFolderId. In
            // single-item mode no loader exists yet, so the picker's result switches the screen to
            // folder mode.
            Loader<Cursor> cursorLoader = mLoaderManager.getLoader(LOADER_PHOTO);

            if (cursorLoader != null) {
                mLoaderManager.destroyLoader(LOADER_PHOTO);
            }

            mLoaderManager.initLoader(LOADER_PHOTO, null, this).forceLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView itemView, EditActionItem actionItem) {
        // Looks up the fragment at the current pager index and dispatches on the action id, so
        // every action applies to the page the user is viewing.
        if(mViewPager != null && mAdapterPagerPhoto != null) {
            int currentIndex = mViewPager.getCurrentItem();
            FragmentListItem fragmentListItem = (FragmentListItem) mAdapterPagerPhoto.getItem(currentIndex);

            if(fragmentListItem != null) {
                ListItem currentItem = fragmentListItem.getListItem();
                Logger.d(this, "onEditActionItemSelected", "w: " + currentItem.getWidth() + ", h: " + currentItem.getHeight());
                switch (actionItem.getId()) {
                    default:
                        break;

                    case ACTION_DELETE:
                        deleteImage(currentItem);

                        break;

                    case ACTION_EDIT_IMAGE:
                        // A zero dimension, or -1 from an undecodable header, means the size is
                        // unknown, and the editor is not opened for such an item.
                        if(currentItem.getWidth() > 0 && currentItem.getHeight() > 0) {
                            Intent intentEditImage = new Intent(this, EditActivity.class);
                            intentEditImage.putExtra(EditActivity.EXTRA_PHOTO, currentItem);
                            startActivity(intentEditImage);
                        }

                        break;

                    case ACTION_INFO:
                        showPhotoInfo(currentItem);

                        break;

                    case ACTION_SHARE:
                        // The item type goes as the enum's name string together with the file
                        // path.
                        Intent intentShare = new Intent(this, ShareActivity.class);
                        intentShare.putExtra(ShareActivity.EXTRA_PHOTO_PATH, currentItem.getData());
                        intentShare.putExtra(ShareActivity.EXTRA_ITEM_TYPE, currentItem.getListItemType().name());
                        startActivity(intentShare);

                        break;
                }
            }
        }
    }

    /**
     * Sends a local broadcast with the item id, so that a receiver can tell which item the pause
     * is meant for.
     */
    private void sendBroadcastPauseVideo(int itemId) {
        Intent intent = new Intent();
        intent.setAction(FragmentVideoItem.ACTION_PAUSE_VIDEO);
        intent.putExtra(FragmentVideoItem.KEY_ITEM_ID, itemId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void deleteImage(final ListItem photoItem) {
        // Items without a path are ignored. A video is paused before the confirmation dialog is
        // shown.
        if(!TextUtils.isEmpty(photoItem.getData())) {
            if(photoItem.getListItemType() == ListItem.Type.VIDEO) {
                sendBroadcastPauseVideo(photoItem.getId());
            }

            final DialogCustom dialogCustom = new DialogCustom(this);

            DialogCustomView dialogCustomView = dialogCustom.getDialogview();

            // When the dialog has no view, a toast is shown and nothing is deleted.
            if(dialogCustomView == null) {
                Toast.makeText(this, "dialogCustomView is null", Toast.LENGTH_SHORT).show();
            } else {
                dialogCustomView.setMessage(photoItem.getListItemType() == ListItem.Type.VIDEO ? R.string.msg_delete_video : R.string.msg_delete_image);

                dialogCustomView.setButtonLeft(R.string.btn_dialog_cancel, new DialogCustomView.OnClickListener() {
                    @Override
                    public void onClickedButton(DialogCustomView.ButtonType buttonType) {
                        dialogCustom.dismiss();
                    }
                });
                // The OK button deletes the file through StorageUtils and shows a toast with the
                // result; the cancel button only dismisses the dialog.
                dialogCustom.getDialogview().setButtonRight(R.string.btn_dialog_ok, new DialogCustomView.OnClickListener() {
                    @Override
                    public void onClickedButton(DialogCustomView.ButtonType buttonType) {
                        boolean ret = StorageUtils.deleteMediaFile(PhotoDetailActivity.this, photoItem.getData(), photoItem.getListItemType());
                        Toast.makeText(PhotoDetailActivity.this, ret ? R.string.msg_delete_success : R.string.msg_delete_failed, Toast.LENGTH_SHORT).show();

                        dialogCustom.dismiss();
                    }
                });

                dialogCustom.show();
            }
        }
    }

    private void showPhotoInfo(ListItem listItem) {
        // A playing video is paused before its info dialog is shown.
        if(listItem instanceof VideoItem) {
            sendBroadcastPauseVideo(listItem.getId());
        }

        String size = CommonMethod.formatFileSize(listItem.getSize());
        String date = CommonMethod.formatDateTime(listItem.getDateModified());

        // The arguments fill the message in the order name, path, size, date, width, height; width
        // and height print as -1 when the file header could not be read.
        String msg = getString(R.string.msg_photo_info, listItem.getDisplayName(), listItem.getData(), size, date, String.valueOf(listItem.getWidth()), String.valueOf(listItem.getHeight()));

        final DialogCustom dialogCustom = new DialogCustom(this);
        dialogCustom.getDialogview().setMessage(msg);
        // The message spans several lines, so it is left-aligned.
        dialogCustom.getDialogview().getMessage().setGravity(Gravity.LEFT);
        dialogCustom.getDialogview().setButtonClose(R.string.btn_dialog_close, new DialogCustomView.OnClickListener() {
            @Override
            public void onClickedButton(DialogCustomView.ButtonType buttonType) {
                dialogCustom.dismiss();
            }
        });
        dialogCustom.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id yields null; the loader is built with the current mFolderId.
        return id == LOADER_PHOTO ? new CursorLoaderPhoto(this, mFolderId) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_PHOTO) {
            // A new result replaces all pages; an empty result, such as a cursor with no rows,
            // closes the screen.
            mListPhoto.clear();

            getContentList(data);

            if(mListPhoto.isEmpty()) {
                finish();
            } else {
                mAdapterPagerPhoto.notifyDataSetChanged();

                // Clamps a stale position: if position 5 was requested but only 3 items load, page
                // 0 is shown.
                if(mPhotoPosition >= mListPhoto.size()) {
                    mPhotoPosition = 0;
                }

                mViewPager.setCurrentItem(mPhotoPosition, false);

                final FragmentListItem fragmentListItem = (FragmentListItem) mAdapterPagerPhoto.getItem(mPhotoPosition);
                // Called directly because ViewPager reports a selection only when the index
                // changes, so reloading onto the same index would otherwise leave the title,
                // mItemId and the edit action unchanged.
                onPageSelected(mPhotoPosition);

                mAdapterPagerPhoto.notifyDataSetChanged();

                Logger.d(this, "onLoadFinished", "data.size: " + mListPhoto.size());

                if(fragmentListItem != null) {
                    Handler handler = new Handler();
                    // The fragment of the start page is updated 100 ms later through a handler on
                    // the thread that delivered the result, not during this callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(PhotoDetailActivity.class, "onLoadFinished''", "update fragment");
                            fragmentListItem.update();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The page listener is registered only while the activity is started; onStop removes it
        // again.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Walks the cursor from the first row, creating a PhotoItem with a FragmentPhotoItem for image
     * rows and a VideoItem with a FragmentVideoItem for video rows. Rows of any other media type
     * get no page, so page order follows the cursor order with those rows skipped. Column indices
     * are looked up once by name before the loop.
     */
    private void getContentList(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int colId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int colWidth = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            int colHeight = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            int colMediaType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            int colData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int colRotation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int colTitle = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int colSize = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int colDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

            ListItem item;

            do {
                String data = cursor.getString(colData);
                item = null;

                if (cursor.getInt(colMediaType) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    item = new PhotoItem();
                    mListPhoto.add(FragmentPhotoItem.newInstance((PhotoItem) item));
                } else if (cursor.getInt(colMediaType) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    item = new VideoItem();
                    mListPhoto.add(FragmentVideoItem.newInstance((VideoItem)item));
                }

                if(item != null) {
                    item.setId(cursor.getInt(colId));
                    item.setData(data);
                    item.setDisplayName(cursor.getString(colTitle));
                    item.setSize(cursor.getLong(colSize));
                    // The date stored as the modified date comes from the date-taken column.
                    item.setDateModified(cursor.getLong(colDate));
                    item.setOrientation(cursor.getInt(colRotation));

                    int width = cursor.getInt(colWidth);
                    int height = cursor.getInt(colHeight);

                    // Media store has no dimensions: read them from the file header
                    if(width == 0 || height == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(data, options);
                        width = options.outWidth;
                        height = options.outHeight;
                    }

                    item.setWidth(width);
                    item.setHeight(height);
                }

            } while (cursor.moveToNext());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPhotoPosition = position;
        // Title is the 1-based page over the total, for example position 2 of 5 items shows "3/5".
        mTvTitle.setText(String.format("%d/%d", (position + 1), mListPhoto.size()));

        FragmentListItem fragmentListItem = (FragmentListItem) mAdapterPagerPhoto.getItem(position);

        // A missing fragment for the selected position closes the screen.
        if(fragmentListItem == null) {
            finish();
        } else {
            // Pause the video shown on the previously selected page
            sendBroadcastPauseVideo(mItemId);

            ListItem listItem = fragmentListItem.getListItem();
            mItemId = listItem.getId();

            // Editing is offered only for non-video items.
            if(listItem.getListItemType() == ListItem.Type.VIDEO) {
                mEditActionView.setActionItemEnable(PhotoDetailActivity.ACTION_EDIT_IMAGE, false);
            } else {
                mEditActionView.setActionItemEnable(PhotoDetailActivity.ACTION_EDIT_IMAGE, true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
