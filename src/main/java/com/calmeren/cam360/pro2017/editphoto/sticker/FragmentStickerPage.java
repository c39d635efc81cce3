/*
 * Shows the stickers of one category in a grid and downloads online stickers when tapped. onCreate
 * starts a cursor loader over the provider's stored rows for the category. When the rows arrive,
 * onLoadFinished reads the sticker config text from file, refills the displayed list with that
 * category's items, and then points each matching item at its local file, or deletes the row if
 * the file is gone. A tap on an online item that is not already downloading fetches it over HTTP
 * and inserts a provider row on success. Any other tap on an idle item goes to the listener. The
 * adapter holds mListStickerItem itself, so in-place changes followed by notifyDataSetChanged
 * redraw the grid.
 */
package com.calmeren.cam360.pro2017.editphoto.sticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.PhotoContentProvider;
import com.calmeren.cam360.pro2017.data.helper.HelperStickerTask;
import com.calmeren.cam360.pro2017.data.item.StickerCategory;
import com.calmeren.cam360.pro2017.data.item.StickerItem;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentStickerPage extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String EXTRA_CATEGORY_ID = "extra_category_id"; // id category

    private static final int LOADER_STICKER = 1;

    private View mView;

    /**
     * Category whose stickers are shown; it stays 0 when the fragment has no arguments.
     */
    private int mCategoryId;

    private GridView mGvSticker;

    /**
     * Items for this category taken from the config; the adapter holds this same list, so it is
     * cleared and refilled in place and never reassigned.
     */
    private final List<StickerItem> mListStickerItem = new ArrayList<>();
    /**
     * Rows read from the provider, used only to match ids against config items and find local
     * files.
     */
    private final List<StickerItem> mListLocalStickerItem = new ArrayList<>();
    private StickerAdapter mAdapterStickerItem;
    private OnStickerItemClickListener mOnStickerItemClickListener;

    /**
     * Keeps the category id in the arguments, which Android restores when it re-creates the
     * fragment.
     */
    public static FragmentStickerPage newInstance(int categoryId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        FragmentStickerPage fragment = new FragmentStickerPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            mCategoryId = arguments.getInt(EXTRA_CATEGORY_ID);
        }

        // Created before any view exists and bound to a list that stays empty until onLoadFinished
        // fills it.
        mAdapterStickerItem = new StickerAdapter(getContext(),mListStickerItem);

        // forceLoad starts the query right away; results arrive later in onLoadFinished.
        getLoaderManager().initLoader(LOADER_STICKER, null, this).forceLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_sticker_gridview, container, false);

        mGvSticker = ((GridView) mView.findViewById(R.id.grid_sticker));

        mGvSticker.setAdapter(mAdapterStickerItem);

        mGvSticker.setOnItemClickListener(this);

        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(this, "onItemClick", "pos: " + position);
        StickerItem stickerItem = ((StickerItem) mAdapterStickerItem.getItem(position));
        // Online and idle starts a download; an item already downloading ignores taps in both
        // branches; an item that is not online goes to the listener.
        if (stickerItem.isOnline() && !stickerItem.isDownloading()) {
            if (!CommonMethod.isInternetConnected(getContext())) {
                Toast.makeText(getContext(), R.string.toast_check_internet, Toast.LENGTH_SHORT).show();
            } else {
                // The flag is set before the download starts, so the row shows its progress wheel
                // and a second tap is ignored.
                stickerItem.setDownloading(true);
                mAdapterStickerItem.notifyDataSetChanged();
                startDownloadStickerItem(stickerItem);
            }
        } else if (!stickerItem.isDownloading() && mOnStickerItemClickListener != null) {
            mOnStickerItemClickListener.onStickerItemClicked(stickerItem);
        }
    }

    public void setOnStickerItemClickListener(OnStickerItemClickListener listener) {
        mOnStickerItemClickListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        switch (id) {
            case LOADER_STICKER:
                // Only LOADER_STICKER is handled; any other id gets a null loader.
                cursorLoader = new CursorLoader(getContext(), PhotoContentProvider.getContentUriStickerItem(mCategoryId), null,
                        null, null,	null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_STICKER) {
            // On a null or empty cursor the local list is not cleared and keeps whatever it held
            // before.
            if (data != null && data.moveToFirst()) {
                mListLocalStickerItem.clear();
                int idxStickerId = data.getColumnIndex("sticker_id");
                int idxCatId = data.getColumnIndex("category_id");
                int idxStickerPath = data.getColumnIndex("link");
                int idxThumbnail = data.getColumnIndex("thumbnail");
                do {
                    int stickerId = data.getInt(idxStickerId);
                    int catId = data.getInt(idxCatId);
                    String stickerPath = data.getString(idxStickerPath);
                    data.getString(idxThumbnail);

                    StickerItem stickerItem = new StickerItem(stickerId, catId, stickerPath);
                    mListLocalStickerItem.add(stickerItem);
                } while (data.moveToNext());
            }

            // The config is applied only when non-empty; otherwise the grid keeps its current
            // items.
            String stickerConfig = HelperStickerTask.getConfigStickerFromFile(getContext());
            if (!TextUtils.isEmpty(stickerConfig)) {
                updateStickerConfigFromJson(stickerConfig);
                updateStatusStickerData();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Uses the first category whose id equals mCategoryId; a null result or no match leaves the
     * list unchanged.
     */
    private void updateStickerConfigFromJson(String jsonString) {
        List<StickerCategory> stickerCategories = HelperStickerTask.getStickerCategories(jsonString);
        if (stickerCategories != null) {
            for (StickerCategory stickerCategory : stickerCategories) {
                if (stickerCategory.getId() == mCategoryId) {
                    mListStickerItem.clear();
                    mListStickerItem.addAll(stickerCategory.getItems());
                    Logger.d(this, "updateStickerConfigFromJson", "mListStickerItem.size(): " + mListStickerItem.size());
                    break;
                }
            }
        }
    }

    /**
     * Compares every local row with every config item by id; the loops must run after
     * updateStickerConfigFromJson, because they edit the config items that are shown.
     */
    private void updateStatusStickerData() {
        for (StickerItem stickerItem : mListLocalStickerItem) {
            for (StickerItem item : mListStickerItem) {
                if (item.getId() == stickerItem.getId()) {
                    // check if file exist
                    final File stickerFile = new File(stickerItem.getPath());

                    // check item exist
                    if (stickerFile.exists()) {
                        // The config item now carries the local file path, which the adapter loads
                        // in place of its earlier path.
                        item.setPath(stickerItem.getPath());
                    } else {
                        // drop the stale record
                        deleteFromProvider(stickerItem.getId());
                    }
                }
            }
        }
        mAdapterStickerItem.notifyDataSetChanged();
    }

    /**
     * Uses the items URI with a category and sticker filter, not the per-category URI the loader
     * queries.
     */
    private void deleteFromProvider(int stickerId) {
        int ret = 0;
        Uri uri = PhotoContentProvider.getContentUriStickerItems();
        String where = "category_id=? AND sticker_id=?";
        String[] selectionArgs = new String[] { String.valueOf(mCategoryId), String.valueOf(stickerId) };
        ret = getContext().getContentResolver().delete(uri, where, selectionArgs);
        Logger.d(this, "deleteFromProvider", "stickerId: " + stickerId + ", ret: " + ret);
    }

    private void startDownloadStickerItem(final StickerItem stickerItem) {
        // Target is the storage folder, then the category id, then the sticker id; for example,
        // category 3 and sticker 12 give a path ending in 3/12.
        final File file = new File(StorageUtils.DATA_STICKER_LOCATION + stickerItem.getCategoryId() + "/" + stickerItem.getId());
        Logger.d(this, "startDownloadStickerItem", "file: " + file.getAbsolutePath());
        // The answer may come after the page has left its screen, so it is handled with the app's
        // context.
        final Context context = getContext().getApplicationContext();
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        // Before download, the item's path is the remote address to fetch.
        httpClient.get(getContext(), stickerItem.getPath(), new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.w(this, "onFailure", throwable.getMessage());
                // Clears the flag and removes any partial file so the item can be tapped again.
                stickerItem.setDownloading(false);
                mAdapterStickerItem.notifyDataSetChanged();
                if (file != null && file.exists()) {
                    file.delete();
                }
                Toast.makeText(context, R.string.toast_check_internet, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Logger.w(this, "onSuccess", "file: " + file.getAbsolutePath());
                // Unlike onFailure, this does not call notifyDataSetChanged; the same absolute
                // path is stored as both thumbnail and link.
                stickerItem.setDownloading(false);
                ContentValues values = new ContentValues();
                values.put("category_id", stickerItem.getCategoryId());
                values.put("sticker_id", stickerItem.getId());
                values.put("thumbnail", file.getAbsolutePath());
                values.put("link", file.getAbsolutePath());
                // insert to database
                context.getContentResolver().insert(PhotoContentProvider.getContentUriStickerItem(mCategoryId), values);
            }
        });
    }

    /**
     * Lets the host receive taps on stickers that are not online and not downloading.
     */
    public interface OnStickerItemClickListener {
        void onStickerItemClicked(StickerItem stickerItem);
    }
}
