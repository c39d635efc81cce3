/*
 * Builds the photo album list on a loader background thread. It queries MediaStore for images and
 * videos under /storage/, walks the rows in bucket order, and opens a new FolderItem each time the
 * bucket id changes. Each row becomes a PhotoItem or VideoItem carrying its id and file path,
 * added to the current folder. The result holds only FolderItems, typed as ListItem, in
 * case-insensitive bucket-name order.
 */
package com.calmeren.cam360.pro2017.photolist;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calmeren.cam360.pro2017.Logger;

import java.util.ArrayList;
import java.util.List;

public class FolderPhotoLoader extends AsyncTaskLoader<List<ListItem>> {

    public FolderPhotoLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<ListItem> loadInBackground() {
        // The query runs inside loadInBackground, so it happens off the main thread; the cursor is
        // closed as soon as grouping finishes.
        mCursor = mContext.getContentResolver().query(mUri,
                null,
                getExternalMediaSelection(),
                null,
                FOLDER_ORDER
        );
        List<ListItem> folders = getFolderList(mCursor);
        mCursor.close();
        return folders;
    }

    private List<ListItem> getFolderList(Cursor cursor) {
        List<ListItem> results = new ArrayList<>();
        FolderItem folder = null;
        // An empty result set skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            int oldBucketId = 0;
            int colId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int colWidth = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
            int colHeight = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);
            int colOrien = cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION);
            int colDateModified = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            int colMime = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int colMediaType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            int colData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int colBucketId = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            do {
                int bucketId = cursor.getInt(colBucketId);
                String path = cursor.getString(colData);

                // rows are sorted by bucket, so a new bucket id starts a new folder
                if (bucketId != oldBucketId) {
                    oldBucketId = bucketId;
                    // The display name is read only when a new folder opens, because every row in
                    // the run shares the bucket.
                    int bucketColIdx = cursor.getColumnIndex(
                            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                    String title = cursor.getString(bucketColIdx);
                    folder = new FolderItem(bucketId, title);
                    results.add(folder);
                    Logger.i(this, "getFolderList",
                            "addBucketGroup added Album: title = " + folder.getName()
                    );
                }

                int type = cursor.getInt(colMediaType);
                // Any row that is not a video becomes a PhotoItem; the selection admits only image
                // and video rows.
                ListItem item = type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ?
                        new VideoItem() : new PhotoItem();
                item.setId(cursor.getInt(colId));
                item.setData(cursor.getString(colData));

                // Adds the item to the folder opened by the most recent bucket change, so items
                // keep the cursor order within their folder.
                folder.addItem(item);
            } while (cursor.moveToNext());
        }
        return results;
    }

    /**
     * Matches rows that have a date taken and a path, whose path starts with /storage/, and whose
     * media type is image or video.
     */
    public String getExternalMediaSelection() {
        String storageRoot = "/storage/";
        String externalDataSelection = MediaStore.Files.FileColumns.DATA + " LIKE '" + storageRoot + "%'";
        return SELECTION_TYPES + " AND " + externalDataSelection
                + " AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
    }

    /**
     * Sorting by bucket id right after the name keeps each bucket contiguous even when names
     * collide. For example, buckets 7 and 9 both named "Camera" come back as 7,7,9, which produces
     * two separate FolderItems.
     */
    private static final String FOLDER_ORDER = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE , "
            + MediaStore.Files.FileColumns.BUCKET_ID + ", "
            + MediaStore.Files.FileColumns.DATE_TAKEN + " DESC, "
            + MediaStore.Files.FileColumns._ID + " DESC";

    private Context mContext;
    /**
     * Holds the cursor only while loadInBackground runs.
     */
    private Cursor mCursor;
    private static final Uri mUri = MediaStore.Files.getContentUri("external");

    /**
     * Drops rows that lack a date taken or a file path.
     */
    public static final String SELECTION_TYPES =
            MediaStore.Files.FileColumns.DATE_TAKEN + " not null AND "
                    + MediaStore.Files.FileColumns.DATA + " not null";

}
