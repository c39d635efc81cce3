/*
 * Shows device media in a three-column grid, with a drop-down list of folders that filters it. A
 * cursor loader supplies the rows. onLoadFinished rebuilds mListFolders by grouping those rows on
 * bucket id, keeps an all-contents folder at the front, and shows the selected folder again, or
 * all contents if that folder is gone. The folder panel slides in and out over a fading dim layer.
 * Its height depends on the folder count and on the root view height, which is only known after
 * the first layout. Tapping an item either returns its position and folder id to the caller or
 * opens the detail screen with them.
 */
package com.calmeren.cam360.pro2017;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.photolist.AdapterFolderList;
import com.calmeren.cam360.pro2017.photolist.AdapterMediaContentList;
import com.calmeren.cam360.pro2017.photolist.CursorLoaderPhoto;
import com.calmeren.cam360.pro2017.photolist.FolderItem;
import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.cam360.pro2017.photolist.PhotoItem;
import com.calmeren.cam360.pro2017.photolist.SpacesItemDecoration;
import com.calmeren.cam360.pro2017.photolist.VideoItem;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
    AdapterFolderList.OnFolderItemClickListener, AdapterMediaContentList.OnMediaContentClickListener {

    /**
     * Boolean intent extra. When true, a tapped item is handed back with setResult and the screen
     * finishes, instead of starting PhotoDetailActivity.
     */
    public static final String EXTRA_STARTED_FOR_RESULT = "extra_started_for_result";
    private static final int LOADER_PHOTO = 1;
    private Context mContext;

    private boolean mIsStartedForResult;
    /**
     * Folder list shared by mAdapterFolderList and the lookup helpers. After each load, index 0 is
     * mFolderItemAllContents, followed by the bucket folders in sorted order.
     */
    private final List<FolderItem> mListFolders = new ArrayList<>();
    /**
     * Built once in initContext and reused across reloads; getFolderList empties its items before
     * refilling, so the same object stays at index 0.
     */
    private FolderItem mFolderItemAllContents;
    /**
     * Selected folder id, kept across reloads so the same bucket is shown again if it still
     * exists.
     */
    private int mCurrentFolderId = CursorLoaderPhoto.FOLDER_ALL_CONTENTS_ID;

    private RelativeLayout mRootView;
    private View mBackgroundDim;
    private ImageView mImgArrow;
    private ImageView mImgReload;
    private ImageView mBtnClose;
    private TextView mTvTitle;
    private RecyclerView mRecyclerFolderList;
    private RecyclerView mRecyclerPhoto;
    private AdapterFolderList mAdapterFolderList;
    private AdapterMediaContentList mAdapterMediaContentList;
    /**
     * Stays 0 until the first global layout. Until then updateListFolderViewHeight does nothing
     * and mListFolderViewHeight keeps its last value, 0 at start.
     */
    private int mRootViewHeight;
    private int mListFolderViewHeight;
    /**
     * Flipped at the start of show and hide, not when the animation ends, so a fast second tap
     * reverses the direction at once.
     */
    private boolean mIsShownListFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        initContext();
        initLayout();
    }

    private void initContext() {
        // Defaults to false, so a plain launch opens the detail screen on tap.
        mIsStartedForResult = getIntent().getBooleanExtra(EXTRA_STARTED_FOR_RESULT, false);

        // Init loader and force load
        getSupportLoaderManager().initLoader(LOADER_PHOTO, null, this).forceLoad();

        // Added before any data arrives, so the folder list shows the all-contents entry while the
        // query is still running.
        mFolderItemAllContents = new FolderItem(CursorLoaderPhoto.FOLDER_ALL_CONTENTS_ID, getString(R.string.title_folder_all));
        mListFolders.add(mFolderItemAllContents);

        // Create folder adapter
        mAdapterFolderList = new AdapterFolderList(this, mListFolders);
        mAdapterFolderList.setListener(this);

        // Create grid photo adapter
        mAdapterMediaContentList = new AdapterMediaContentList(this);
        mAdapterMediaContentList.setListener(this);
    }

    private void initLayout() {
        mRootView = (RelativeLayout) findViewById(R.id.root_view);
        // The root height is 0 before layout, so it is read in a layout listener that fires once.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mRootViewHeight = mRootView.getHeight();
                Logger.d(this, "onGlobalLayout", "mRootViewHeight: " + mRootViewHeight);

                // The load may finish before or after the first layout, so the panel height is
                // computed both here and in onLoadFinished; whichever comes last has both values.
                updateListFolderViewHeight();

                // Removed after the first call so later layout passes don't recompute the height.
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mBackgroundDim = findViewById(R.id.view_background_dim);
        mBackgroundDim.setOnClickListener(this);

        mImgArrow = (ImageView) findViewById(R.id.img_arrow_icon);
        mImgArrow.setOnClickListener(this);

        mImgReload = (ImageView) findViewById(R.id.ic_reload);
        mImgReload.setOnClickListener(this);

        mBtnClose = (ImageView) findViewById(R.id.ic_btn_close);
        mBtnClose.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setOnClickListener(this);

        // Init list folder
        mRecyclerFolderList = (RecyclerView) findViewById(R.id.recycler_list_folder);
        RecyclerView.LayoutManager managerFolderList = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerFolderList.setLayoutManager(managerFolderList);
        mRecyclerFolderList.setAdapter(mAdapterFolderList);
        mRecyclerFolderList.addItemDecoration(new SpacesItemDecoration(2, 1));

        // Init gridview
        mRecyclerPhoto = (RecyclerView) findViewById(R.id.recycler_gridview);
        RecyclerView.LayoutManager managerPhotoGrid = new GridLayoutManager(this, 3);
        mRecyclerPhoto.setLayoutManager(managerPhotoGrid);
        mRecyclerPhoto.setAdapter(mAdapterMediaContentList);
        mRecyclerPhoto.addItemDecoration(new SpacesItemDecoration(2, 3));
    }

    private void showListFolderView() {
        mIsShownListFolder = true;

        mRecyclerFolderList.setVisibility(View.VISIBLE);
        mBackgroundDim.setVisibility(View.VISIBLE);
        mImgArrow.setImageResource(R.drawable.ic_arrow_up);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerFolderList.getLayoutParams();
        // The height is set before animating, so the start offset of -height places the panel just
        // fully above its resting spot.
        params.height = mListFolderViewHeight;
        mRecyclerFolderList.setLayoutParams(params);
        Logger.d(this, "showListFolderView", "mListFolderViewHeight: " + mListFolderViewHeight);

        // Slides from one panel height above down to 46dp below the top; with a 500 px panel,
        // translationY runs from -500 to 46dp converted to pixels.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRecyclerFolderList, View.TRANSLATION_Y,
            new float[]{-mListFolderViewHeight, CommonMethod.convertDpToPixel(46, this)});
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(250);
        animator.start();

        // The dim layer fades in over the same 250 ms as the slide.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mBackgroundDim, View.ALPHA, new float[]{0, 1});
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(250);
        alphaAnimator.start();
    }

    private void hideListFolderView() {
        mIsShownListFolder = false;
        mImgArrow.setImageResource(R.drawable.ic_arrow_down);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerFolderList.getLayoutParams();
        // Set again because mListFolderViewHeight may have changed after a reload since the panel
        // was opened.
        params.height = mListFolderViewHeight;
        mRecyclerFolderList.setLayoutParams(params);

        ObjectAnimator animator = ObjectAnimator.ofFloat(mRecyclerFolderList, View.TRANSLATION_Y,
            new float[]{CommonMethod.convertDpToPixel(46, this), -mListFolderViewHeight});
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(250);
        // The panel and dim stay VISIBLE while sliding up and only become GONE at the end, so the
        // exit animation can be seen. A click on the dim layer also lands here.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRecyclerFolderList.setVisibility(View.VISIBLE);
                mBackgroundDim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRecyclerFolderList.setVisibility(View.GONE);
                mBackgroundDim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.start();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mBackgroundDim, View.ALPHA, new float[]{1, 0});
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(250);
        alphaAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder panel first and leaves the screen only when the panel is
        // closed.
        if (mIsShownListFolder) {
            hideListFolderView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_background_dim:
                hideListFolderView();
                break;

            case R.id.ic_btn_close:
                finish();
                break;

            case R.id.tv_title:
            case R.id.img_arrow_icon:
                if (mIsShownListFolder) {
                    hideListFolderView();
                } else {
                    showListFolderView();
                }
                break;

            case R.id.ic_reload:
                Logger.d(this, "onClick", "reload");

                // Destroying the existing loader first makes initLoader build a new
                // CursorLoaderPhoto instead of reusing the old one, so reload runs a fresh query.
                Loader loader = getSupportLoaderManager().getLoader(LOADER_PHOTO);
                if (loader != null) {
                    getSupportLoaderManager().destroyLoader(LOADER_PHOTO);
                }
                getSupportLoaderManager().initLoader(LOADER_PHOTO, null, this).forceLoad();
                break;

            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_PHOTO) {
            // The loader always queries all contents; filtering by folder happens in memory from
            // the grouped results.
            return new CursorLoaderPhoto(this, CursorLoaderPhoto.FOLDER_ALL_CONTENTS_ID);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // This also drops the all-contents entry. It is put back at index 0 after sorting, so the
        // sort never moves it.
        mListFolders.clear();

        // Parse list folder
        getFolderList(data);

        // Sort by order
        Collections.sort(mListFolders);

        // Add all
        mListFolders.add(0, mFolderItemAllContents);

        Logger.d(this, "onLoadFinished", "mListFolders.size: " + mListFolders.size());

        // Refreshes the folder list before the grid, because updateListContentView looks up the
        // current folder in the rebuilt list.
        mAdapterFolderList.notifyDataSetChanged();

        // Update content view
        updateListContentView(mCurrentFolderId);

        // Update list folder view height
        updateListFolderViewHeight();
    }

    /**
     * With a 1200 px root and 100 px rows, the row limit is 1200 / 100 - 3 = 9. Ten folders give
     * 1200 - 300 = 900 px and scroll; five give 500 px; two give 200 px. A list of three or fewer
     * is always sized to fit.
     */
    private void updateListFolderViewHeight() {
        if (mRootViewHeight > 0) {
            int heightPerRow = getResources().getDimensionPixelSize(R.dimen.thumbnail_folder_height);
            if (mListFolders.size() > 3) {
                if (mListFolders.size() > (mRootViewHeight / heightPerRow - 3)) {
                    mListFolderViewHeight = mRootViewHeight - 3 * heightPerRow;

                } else {
                    mListFolderViewHeight = mListFolders.size() * heightPerRow;
                }
            } else {
                mListFolderViewHeight = mListFolders.size() * heightPerRow;
            }
        }
    }

    private void updateListContentView(int folderId) {
        // An id missing after a reload, such as a bucket whose photos were deleted, falls back to
        // all contents. That keeps the title and data lookups below from hitting an unknown id.
        mCurrentFolderId = folderId;

        if (!isValidFolderId(mCurrentFolderId)) {
            mCurrentFolderId = CursorLoaderPhoto.FOLDER_ALL_CONTENTS_ID;
        }

        // Update header title
        mTvTitle.setText(getTitleFolder(mCurrentFolderId));

        // Updated grid image list
        List<ListItem> listItems = getContentFromFolder(mCurrentFolderId);
        Logger.d(this, "updateListContentView", "size list items: " + listItems.size());
        // The adapter is given the folder's own item list, so later changes to that folder also
        // change what the adapter holds.
        mAdapterMediaContentList.setData(listItems);
        mAdapterMediaContentList.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * These three helpers scan mListFolders in order and return the first folder whose id matches.
     */
    private boolean isValidFolderId(int folderId) {
        for (FolderItem folderItem : mListFolders) {
            if (folderId == folderItem.getId()) {
                return true;
            }
        }
        return false;
    }

    private String getTitleFolder(int folderId) {
        for (FolderItem folderItem : mListFolders) {
            if (folderId == folderItem.getId()) {
                return folderItem.getName();
            }
        }
        return null;
    }

    private List<ListItem> getContentFromFolder(int folderId) {
        for (FolderItem folderItem : mListFolders) {
            if (folderId == folderItem.getId()) {
                return folderItem.getListItems();
            }
        }
        return null;
    }

    /**
     * Expects mListFolders to have been cleared by the caller. An empty cursor adds no folders and
     * leaves all contents empty. Bucket folders are added in order of first appearance; the caller
     * sorts them afterwards.
     */
    private void getFolderList(Cursor cursor) {
        mFolderItemAllContents.clearListItems();

        if (cursor.moveToFirst()) {
            int colId = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
            cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
            cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int colMediaType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

            int colData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int colBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            // The SparseArray maps a bucket id to its folder, so each row finds its folder without
            // scanning mListFolders.
            SparseArray<FolderItem> foldersByBucketId = new SparseArray<>(); // Use this for performance.
            do {
                int bucketId = cursor.getInt(colBucketId);
                String data = cursor.getString(colData);

                FolderItem folder = foldersByBucketId.get(bucketId, null);
                if (folder == null) {
                    // The bucket display name is read only on the first row of each bucket; later
                    // rows reuse the cached folder.
                    String bucketName = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    folder = new FolderItem(bucketId, bucketName);

                    mListFolders.add(folder);

                    foldersByBucketId.put(bucketId, folder);
                    Logger.i(this, "getFolderList", "added folder: title = " + folder.getName());
                }

                ListItem item;
                int mediaType = cursor.getInt(colMediaType);
                // Only the video media type gives a VideoItem; every other value, images included,
                // gives a PhotoItem.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    item = new VideoItem();
                } else {
                    item = new PhotoItem();
                }

                item.setId(cursor.getInt(colId));
                item.setData(data);

                // The same item object goes into its bucket folder and into all contents, so both
                // lists share it.
                folder.addItem(item);
                mFolderItemAllContents.addItem(item);

            } while (cursor.moveToNext());

            foldersByBucketId.clear();
        }
    }

    @Override
    public void onFolderItemClicked(FolderItem folderItem) {
        // Hide list folder
        hideListFolderView();

        // Update content views
        updateListContentView(folderItem.getId());
    }

    @Override
    public void onMediaContentClicked(int position, ListItem listItem) {
        // Only process for photo and video items.
        if (listItem.getListItemType() == ListItem.Type.PHOTO || listItem.getListItemType() == ListItem.Type.VIDEO) {
            Logger.d(PhotoListActivity.this, "onMediaContentClicked", "mCurrentFolderId: " + mCurrentFolderId);

            if (mIsStartedForResult) {
                Intent intent = new Intent();
                // The position is relative to the current folder's list, so the receiver needs
                // both the position and the folder id to find the item.
                intent.putExtra(PhotoDetailActivity.EXTRA_PHOTO_POSITION, position);
                intent.putExtra(PhotoDetailActivity.EXTRA_FOLDER_ID, mCurrentFolderId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, PhotoDetailActivity.class);
                intent.putExtra(PhotoDetailActivity.EXTRA_PHOTO_POSITION, position);
                intent.putExtra(PhotoDetailActivity.EXTRA_FOLDER_ID, mCurrentFolderId);
                startActivity(intent);
            }
        }
    }
}
