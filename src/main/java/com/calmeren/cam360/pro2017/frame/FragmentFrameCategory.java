/*
 * Shows one frame category as a grid and turns a tap into either a download or a selection. On
 * create it reads the category id and animation flag from its arguments, starts a cursor loader
 * for the rows of frames already downloaded, and registers a local receiver that moves the
 * highlight. When the load ends, the item list is rebuilt from the config JSON for this category
 * and merged with the local rows: items whose local file exists take its path, and rows whose file
 * is gone are deleted from the provider. Plain frames are recorded as soon as their download ends,
 * while animated frames are first unzipped by ExtractZipTask. The adapter shares mListItems, so
 * each change to that list or to an item's flags is followed by notifyDataSetChanged.
 */
package com.calmeren.cam360.pro2017.frame;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.PhotoContentProvider;
import com.calmeren.cam360.pro2017.data.helper.HelperFrameTask;
import com.calmeren.cam360.pro2017.data.item.FrameAnimateLayerItem;
import com.calmeren.cam360.pro2017.data.item.FrameAnimationItem;
import com.calmeren.cam360.pro2017.data.item.FrameCategory;
import com.calmeren.cam360.pro2017.data.item.FrameItem;
import com.calmeren.cam360.pro2017.storage.StorageUtils;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFrameCategory extends Fragment implements AdapterFrameItems.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used both as the grid's span count and as the number of padding cells the adapter adds.
     */
    public static final int COLUMN_COUNT = 5;
    private static final int LOADER_FRAME_ITEM = 1;

    /**
     * Carries a category id and a frame id. Every live category fragment gets it: the matching one
     * highlights the frame, and the others clear their highlight with -1.
     */
    public static final String ACTION_UPDATE_SELECTION_ADAPTER = "action_update_selection_adapter";
    public static final String KEY_UPDATE_CATEGORY_ID = "key_update_category_id";
    public static final String KEY_UPDATE_FRAME_ID = "key_update_frame_id";

    private static final String EXTRA_CATEGORY_ID = "extra_category_id";
    /**
     * The pager adapter reads this same literal from the arguments to build its item ids, so both
     * must change together.
     */
    private static final String EXTRA_IS_ANIMATION = "extra_is_animation";
    private int mFrameCategoryId;
    private boolean mIsAnimation;

    private AdapterFrameItems mAdapterFrameItems;
    private RecyclerView mRecyclerView;

    private View mView;

    private OnFrameSelectedListener mOnFrameSelectedListener;
    /** For download callbacks, which may end after the screen is gone. */
    private Context mAppContext;

    /**
     * Frames already downloaded, read from the provider, each with its local link.
     */
    private final List<FrameItem> mListItemsLocal = new ArrayList<>();
    /**
     * Frames from the config file. The adapter holds this list, so it is cleared and refilled in
     * place and never replaced.
     */
    private final List<FrameItem> mListItems = new ArrayList<>();

    public static FragmentFrameCategory newInstance(int frameCategoryId, boolean isAnimation) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, frameCategoryId);
        args.putBoolean(EXTRA_IS_ANIMATION, isAnimation);
        FragmentFrameCategory fragment = new FragmentFrameCategory();
        // onCreate reads the id again from the arguments, which also survive when the fragment is
        // re-created.
        fragment.mFrameCategoryId = frameCategoryId;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bd = getArguments();
        if (bd != null) {
            mFrameCategoryId = bd.getInt(EXTRA_CATEGORY_ID);
            mIsAnimation = bd.getBoolean(EXTRA_IS_ANIMATION, false);
        }
        Logger.d(this, "onCreate", "" + this.hashCode());
        mAppContext = getContext().getApplicationContext();

        // Made in onCreate rather than onCreateView, so the adapter and its list outlive view
        // re-creation and the receiver can update it even with no view.
        mAdapterFrameItems = new AdapterFrameItems(getContext(), mListItems);
        mAdapterFrameItems.setOnItemClickListener(this);

        //execute loader to get list data
        getLoaderManager().initLoader(LOADER_FRAME_ITEM, null, this).forceLoad();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_SELECTION_ADAPTER);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiverUpdateAdapter, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and uses the same local broadcast manager.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiverUpdateAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(this, "onCreateView", "" + this.hashCode());
        mView = inflater.inflate(R.layout.frag_frame_view, container, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_frame);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMN_COUNT));
        mRecyclerView.setAdapter(mAdapterFrameItems);
        return mView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than LOADER_FRAME_ITEM returns null.
        CursorLoader cs = null;
        switch (id) {
            case LOADER_FRAME_ITEM:
                Logger.d(this, "onCreateLoader", "mFrameCategoryId: " + mFrameCategoryId);
                // No projection, selection or sort order; the URI built from the category id
                // decides which rows come back.
                cs = new CursorLoader(
                        getContext(),
                        PhotoContentProvider.getContentUriFrameItem(mFrameCategoryId),
                        null,
                        null,
                        null,
                        null);
                break;
        }
        return cs;
    }

    public int getFrameCategoryId() {
        return mFrameCategoryId;
    }

    private final BroadcastReceiver mReceiverUpdateAdapter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UPDATE_SELECTION_ADAPTER.equals(action)) {
                // A missing extra gives -1 for either value.
                int categoryId = intent.getIntExtra(KEY_UPDATE_CATEGORY_ID, -1);
                int frameId = intent.getIntExtra(KEY_UPDATE_FRAME_ID, -1);
                if (mAdapterFrameItems != null) {
                    // Only the fragment whose category matches keeps a highlight, so at most one
                    // tab shows a selected frame.
                    if (categoryId == mFrameCategoryId) {
                        mAdapterFrameItems.setSelectedFrameItem(frameId);
                    } else {
                        mAdapterFrameItems.setSelectedFrameItem(-1);
                    }
                }
            }
        }
    };

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_FRAME_ITEM:
                Logger.d(this, "onLoadFinish", null);

                // mListItemsLocal is cleared only when the cursor has at least one row.
                if (data != null && data.moveToFirst()) {
                    //get the list frame data at local
                    mListItemsLocal.clear();
                    // Column indexes are looked up once, before the loop over rows.
                    int frameIdIndex = data.getColumnIndex("frame_id");
                    int categoryIdIndex = data.getColumnIndex("category_id");
                    int linkIndex = data.getColumnIndex("link");
                    int thumbIndex = data.getColumnIndex("thumbnail");
                    int proportionIndex = data.getColumnIndex("proportion");
                    do {
                        int frameId = data.getInt(frameIdIndex);
                        int categoryId = data.getInt(categoryIdIndex);
                        String link = data.getString(linkIndex);
                        String thumbnail = data.getString(thumbIndex);
                        String proportion = data.getString(proportionIndex);

                        FrameItem item = new FrameItem(frameId, categoryId, link, thumbnail, proportion);
                        mListItemsLocal.add(item);
                    } while (data.moveToNext());
                }

                //get content data from the frame config file
                String frameConfig;
                // The animation flag chooses which config file is read and, below, which parser is
                // used.
                if (mIsAnimation) {
                    frameConfig = HelperFrameTask.getConfigFrameAnimationFromFile(getContext());
                } else {
                    frameConfig = HelperFrameTask.getConfigFrameFromFile(getContext());
                }
                // With an empty config, neither the list nor the merge runs, and the adapter is
                // not notified.
                if (!TextUtils.isEmpty(frameConfig)) {
                    updateFrameConfigFromJson(frameConfig);
                    // sync status data from list local to list server
                    updateStatusFrameData();
                } else {
                    Logger.d(this, "onLoadFinish", "frameConfig is empty");
                }
                break;
        }
    }


    /**
     * Replaces mListItems with the items of the first parsed category whose id matches. If parsing
     * returns null or no category matches, the list keeps its old contents.
     */
    private void updateFrameConfigFromJson(String frameConfig) {
        Logger.d(this, "updateFrameConfigFromJson", frameConfig);
        List<FrameCategory> listFrameCategories;
        if (mIsAnimation) {
            listFrameCategories = HelperFrameTask.getFrameAnimationCategories(frameConfig);
        } else {
            listFrameCategories = HelperFrameTask.getFrameCategories(frameConfig);
        }
        if (listFrameCategories != null) {
            for (FrameCategory category : listFrameCategories) {
                if (category.getId() == mFrameCategoryId) {
                    mListItems.clear();
                    mListItems.addAll(category.getItems());
                    Logger.d(this, "updateFrameConfigFromJson", "isAnimation: " +
                            mIsAnimation + ", mListItems.size(): " + mListItems.size());
                    return;
                }
            }
        }
    }

    /**
     * Compares every local row with every config item by id. For an animated item the local link
     * is a folder, so its config.json is checked: a link of /d/3/12 checks /d/3/12/config.json.
     */
    private void updateStatusFrameData() {
        for (FrameItem localItem : mListItemsLocal) {
            for (FrameItem item : mListItems) {
                if (item.getId() == localItem.getId()) {
                    String path = localItem.getLink();
                    if (item instanceof FrameAnimationItem) {
                        path += "/config.json";
                    }
                    Logger.d(this, "updateStatusFrameData", "path: " + path);

                    File f = new File(path);
                    if (f.exists()) {
                        // The config item takes the local path; the item is otherwise left as the
                        // config built it.
                        item.setLink(localItem.getLink());
                    } else {
                        // local file is missing, remove it from provider
                        deleteFromProvider(localItem.getId());
                    }
                }
            }
        }
        // notify adapter update data changed
        Logger.d(this, "updateStatusFrameData", "notify data changed");
        // Runs even when nothing matched, so the grid always shows the rebuilt list.
        mAdapterFrameItems.notifyDataSetChanged();
    }

    /**
     * Deletes through the items URI, matching both the category and the frame id, so the same
     * frame id under another category is kept.
     */
    private void deleteFromProvider(int frameId) {
        Uri contentUri = PhotoContentProvider.getContentUriFrameItems();
        String selection = "category_id=? AND frame_id=?";
        String[] selectionArgs = new String[]{
                String.valueOf(mFrameCategoryId),
                String.valueOf(frameId)
        };
        int ret = getContext().getContentResolver().delete(
                contentUri,
                selection,
                selectionArgs);
        Logger.d(this, "deleteFromProvider", "frameId: " + frameId + ", ret: " + ret);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClicked(int position, FrameItem frameItem) {
        // Online items need the network. The downloading flag is set after the request starts, and
        // the refresh shows the progress wheel; a tap while it downloads starts nothing.
        if (frameItem.isOnline()) {
            // With no connection, only a toast is shown; no flag changes and no request starts.
            if (!CommonMethod.isInternetConnected(getContext())) {
                Toast.makeText(getContext(), R.string.toast_check_internet, Toast.LENGTH_SHORT).show();

            } else if (!frameItem.isDownloading()) {
                startDownloadFrameItem(frameItem);
                frameItem.setDownloading(true);
                mAdapterFrameItems.notifyDataSetChanged();
            }
        } else {
            // A tap on an item still marked as downloading does nothing until the flag is cleared
            // in a download callback or in ExtractZipTask.
            if (!frameItem.isDownloading()) {
                // Layers are read once per item, so a second tap does not add them again.
                if (frameItem instanceof FrameAnimationItem && ((FrameAnimationItem) frameItem).getNumberOfFrames() == 0) {
                    updateFrameAnimationInfo((FrameAnimationItem) frameItem);
                }
                if (mOnFrameSelectedListener != null) {
                    mOnFrameSelectedListener.onFrameSelected(frameItem);
                }
            }
        }
    }

    /**
     * Parses the layer list from the frame's config.json into the item. Returns true when parsing
     * succeeds, even with an empty items array, and false when the file is empty, not valid
     * JSON or its name is not a number.
     */
    private boolean updateFrameAnimationInfo(FrameAnimationItem frameItem) {
        // The frame's link is its extracted folder, and the layer list is read from config.json
        // inside it.
        String jsonString = HelperFrameTask.getStringFromFile(frameItem.getLink() + "/config.json");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject obj = new JSONObject(jsonString);
                // required fields, parsing fails if they are missing
                Integer.parseInt(obj.getString("name"));
                obj.getString("proportion");
                JSONArray items = obj.getJSONArray("items");
                // An empty or missing-length array adds no layers but still returns true.
                if (items != null && items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemObj = items.getJSONObject(i);
                        int frameCount = itemObj.getInt("frameCount");
                        String path = itemObj.getString("path");
                        Logger.d(this, "updateFrameAnimationInfo", "path: " + path);

                        // A bare name such as glow is in the root folder; layers/glow is not.
                        boolean inRootFolder = true;
                        if (path.contains("/")) {
                            inRootFolder = false;
                        }
                        // Made absolute under the frame folder: link /d/3/12 and glow give
                        // /d/3/12/glow.
                        path = frameItem.getLink() + "/" + path;
                        String extension = itemObj.getString("extension");
                        int speed = itemObj.getInt("speed");
                        boolean recycle = itemObj.getInt("recycle") == 1;
                        // Type 1 marks texture blending; a missing type counts as 0.
                        int type = 0;
                        if (itemObj.has("type")) {
                            type = itemObj.getInt("type");
                        }
                        // The layer's opacity is read from its proportion key and is 0 when that
                        // key is absent.
                        int opacity = 0;
                        if (itemObj.has("proportion")) {
                            opacity = itemObj.getInt("proportion");
                        }
                        Logger.d(this, "updateFrameAnimationInfo", "frameCount: " + frameCount
                                + ", path: " + path + ", extension: " + extension + ", speed: "
                                + speed + ", recycle: " + recycle + ", type: " + type);
                        // The layer's index in the items array becomes its first argument.
                        FrameAnimateLayerItem frameAnimateLayerItem = new FrameAnimateLayerItem(
                                i, frameCount, path, extension, speed, recycle);
                        frameAnimateLayerItem.setInRootFolder(inRootFolder);
                        frameAnimateLayerItem.setIsTextureBlend(type == 1);
                        frameAnimateLayerItem.setOpacityTexture(opacity);
                        frameItem.addFrameLayer(frameAnimateLayerItem);
                    }
                }
                return true;
            } catch (JSONException | NumberFormatException e) {
                Logger.e(this, "updateFrameAnimationInfo", e.toString());
            }
        }
        return false;
    }

    /**
     * Saves to the data folder, then the item's own category id, then a file name. For a plain
     * frame in category 3 with id 12, the file is the data location followed by 3/12.
     */
    private void startDownloadFrameItem(final FrameItem frameItem) {
        String fileName;
        if (frameItem instanceof FrameAnimationItem) {
            fileName = ((FrameAnimationItem) frameItem).getFileName();
        } else {
            fileName = String.valueOf(frameItem.getId());
        }
        final File file = new File(StorageUtils.DATA_FRAME_LOCATION + frameItem.getCategoryId()
                + "/" + fileName);
        Logger.d(this, "startDownloadFrameItem", "file: " + file.getAbsolutePath());

        AsyncHttpClient imageClient = new AsyncHttpClient();
        imageClient.get(getContext(), frameItem.getLink(), new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.w(this, "onFailure", throwable.getMessage());
                frameItem.setDownloading(false);
                // A partly written file is removed, so nothing left behind looks like a finished
                // download.
                if (file != null && file.exists()) {
                    file.delete();
                }
                mAdapterFrameItems.notifyDataSetChanged();
                // The application context is used because this may run after the fragment has left
                // the screen.
                Toast.makeText(mAppContext, R.string.toast_check_internet, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Logger.w(this, "onSuccess", "file: " + file.getAbsolutePath());
                if (frameItem instanceof FrameAnimationItem) {
                    // The extracted folder is named by the item id, next to the zip saved under
                    // getFileName.
                    String outputPath = StorageUtils.DATA_FRAME_LOCATION + frameItem.getCategoryId() + "/" + frameItem.getId();
                    // The provider row and the downloading flag wait for extraction to end in
                    // onPostExecute, which keeps the frame from being selected or checked half-extracted.
                    new ExtractZipTask((FrameAnimationItem) frameItem, file.getAbsolutePath(), outputPath).execute();
                } else {
                    // For a plain frame, the provider row points straight at the downloaded file.
                    insertDownloadedFrameItemToProvider(frameItem, file.getAbsolutePath());
                    frameItem.setDownloading(false);
                    mAdapterFrameItems.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The category_id column comes from the item, but the URI comes from this fragment's category.
     * The application context lets the insert work after the fragment is detached.
     */
    private void insertDownloadedFrameItemToProvider(FrameItem frameItem, String downloadedLink) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("category_id", frameItem.getCategoryId());
        contentValues.put("frame_id", frameItem.getId());
        contentValues.put("thumbnail", frameItem.getThumbnail());
        contentValues.put("proportion", frameItem.getProportion());
        contentValues.put("link", downloadedLink);

        mAppContext.getContentResolver().insert(PhotoContentProvider.getContentUriFrameItem(mFrameCategoryId) , contentValues);
    }

    public void setOnFrameSelectedListener(OnFrameSelectedListener listener) {
        mOnFrameSelectedListener = listener;
    }

    /**
     * Unzips a downloaded animation into its frame folder on a background thread. Any exception is
     * logged and swallowed, so onPostExecute runs whether or not extraction succeeded, and is told
     * which.
     */
    private class ExtractZipTask extends AsyncTask<String, Void, Boolean> {
        private final String mInputFilePath;
        private final String mOutputPath;
        private final FrameAnimationItem mFrameItem;

        public ExtractZipTask(FrameAnimationItem item, String inputFilePath, String outputPath) {
            mInputFilePath = inputFilePath;
            mOutputPath = outputPath;
            mFrameItem = item;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The file stream is closed by try-with-resources; the zip stream is closed explicitly
            // only on the success path.
            try (FileInputStream fileInputStream = new FileInputStream(mInputFilePath)) {
                ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
                ZipEntry zEntry;
                while ((zEntry = zipInputStream.getNextEntry()) != null) {
                    if (zEntry.isDirectory()) {
                        File f = new File(mOutputPath + "/" + zEntry.getName());
                        // Entries whose canonical path is outside the output folder, such as names
                        // with ../, are skipped.
                        if (!isInsideOutputPath(f)) {
                            Logger.w(this, "doInBackground", "skip entry: " + zEntry.getName());
                            continue;
                        }
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                    } else {
                        // The output folder is created before the first file entry, so a zip with
                        // no directory entries still extracts.
                        File outputPath = new File(mOutputPath);
                        if (!outputPath.exists()) {
                            outputPath.mkdirs();
                        }

                        File file = new File(mOutputPath + "/" + zEntry.getName());
                        if (!isInsideOutputPath(file)) {
                            Logger.w(this, "doInBackground", "skip entry: " + zEntry.getName());
                            // The skipped entry is closed so getNextEntry moves on to the next
                            // one.
                            zipInputStream.closeEntry();
                            continue;
                        }
                        try (FileOutputStream fout = new FileOutputStream(file)) {
                            BufferedOutputStream bufout = new BufferedOutputStream(fout);
                            byte[] buffer = new byte[1024];
                            int read = 0;
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // current entry.
                            while ((read = zipInputStream.read(buffer)) != -1) {
                                bufout.write(buffer, 0, read);
                            }

                            zipInputStream.closeEntry();
                            // Closing the buffered stream flushes it before the try closes the
                            // file stream.
                            bufout.close();
                        }
                    }

                }
                zipInputStream.close();
                Logger.d(this, "doInBackground", "success: " + mOutputPath);
                return true;
            } catch (Exception e) {
                Logger.e(this, "doInBackground", e.toString());
            }
            return false;
        }

        /**
         * Canonical paths resolve .. segments, and the separator check means /d/3/12x does not
         * count as inside /d/3/12.
         */
        private boolean isInsideOutputPath(File file) throws IOException {
            String base = new File(mOutputPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        }

        @Override
        protected void onPostExecute(Boolean extracted) {
            super.onPostExecute(extracted);
            // The downloaded zip is deleted whether or not extraction succeeded. The row is then
            // written, only for a whole folder, and the flag cleared on the main thread.
            File f = new File(mInputFilePath);
            f.delete();
            if (extracted) {
                insertDownloadedFrameItemToProvider(mFrameItem, mOutputPath);
            }
            // Cleared on both outcomes, so the progress wheel hides after a failed extraction too.
            mFrameItem.setDownloading(false);
            mAdapterFrameItems.notifyDataSetChanged();
        }
    }
}
