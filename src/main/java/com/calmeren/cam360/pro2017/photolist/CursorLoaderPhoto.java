/*
 * Builds a CursorLoader over the MediaStore external files table that returns images and videos
 * whose path starts with /storage/ and that have a date taken and a path. The result can be
 * narrowed to one bucket id, and rows are ordered newest-added first.
 */
package com.calmeren.cam360.pro2017.photolist;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class CursorLoaderPhoto extends CursorLoader {

    public static final int FOLDER_ALL_CONTENTS_ID = -1;
    private int mFolderId;

    public CursorLoaderPhoto(Context context, int folderId) {
        // The selection is passed as null and set afterwards because an instance method cannot be
        // called before super completes; only the static URI and order can appear in the super
        // call.
        super(context, mUri, null, null, null, FOLDER_ORDER);
        setSelection(getExternalMediaSelection(folderId));
        setSelectionArgs(null);
    }

    private String getExternalMediaSelection(int folderId) {
        String storageRoot = "/storage/";
        String externalDataSelection = MediaStore.Files.FileColumns.DATA + " LIKE '" + storageRoot + "%'";
        String selection = SELECTION_TYPES + " AND " + externalDataSelection
                + " AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";

        // For example, folderId 42 appends " AND bucket_id = 42", while FOLDER_ALL_CONTENTS_ID
        // (-1) leaves rows from every bucket.
        if (folderId != FOLDER_ALL_CONTENTS_ID) {
            selection += " AND " + MediaStore.Files.FileColumns.BUCKET_ID + " = " + folderId;
        }
        return selection;
    }

    /**
     * DATE_ADDED descending is the primary key, so the bucket name, bucket id and _ID keys only
     * break ties between rows added in the same second.
     */
    private static final String FOLDER_ORDER = MediaStore.Files.FileColumns.DATE_ADDED + " DESC, "
            + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE , "
            + MediaStore.Files.FileColumns.BUCKET_ID + ", "
            + MediaStore.Files.FileColumns._ID + " DESC";

    private static final Uri mUri = MediaStore.Files.getContentUri("external");

    /**
     * Excludes rows that lack a date taken or a file path.
     */
    public static final String SELECTION_TYPES =
            MediaStore.Files.FileColumns.DATE_TAKEN + " not null AND "
                    + MediaStore.Files.FileColumns.DATA + " not null";

}
