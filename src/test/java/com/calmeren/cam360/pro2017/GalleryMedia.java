/*
 * An in-memory SQLite ContentProvider under the authority "media", plus a temporary shared-storage
 * directory, for tests. setUp, run by Rule.before, prepares TestSupport, creates the storage once
 * per JVM, points external storage at it and registers the provider. add writes a file and inserts
 * its row through the MediaStore image or video URI. query and delete map every MediaStore URI
 * onto the single files table by adding media_type and _id conditions in where. Each insert and
 * delete notifies the Files URI, which every returned cursor watches, and tearDown empties the
 * storage but keeps its root.
 */
package com.calmeren.cam360.pro2017;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.calmeren.cam360.pro2017.testsupport.TestSupport;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test stand-in for the phone's MediaStore (authority "media", one "files" table as on a device)
 * and its shared storage under /storage/, where the gallery looks for media.
 */
public class GalleryMedia extends ContentProvider {
    /**
     * The one URI used for all change notifications; where expects "file" as its second path
     * segment.
     */
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    /**
     * Static, so it is shared by all tests in the JVM; null until the first setUp.
     */
    private static File storage;
    /**
     * Each provider instance makes its own in-memory database in onCreate.
     */
    private SQLiteDatabase db;

    /**
     * Registers the store and this JVM's own storage (a user of /storage/emulated, so runs at the
     * same time don't meet; one per JVM, as FileProvider and StorageUtils keep the first root).
     */
    public static void setUp() {
        TestSupport.prepare();
        // Created only on the first call; later calls reuse the same directory.
        if (storage == null) {
            try {
                new File("/storage/emulated").mkdirs();
                // createTempDirectory gives a unique name that starts with "user".
                storage = Files.createTempDirectory(Paths.get("/storage/emulated"), "user").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // deleteOnExit only removes the directory if it is empty when the JVM exits; tearDown
            // empties it after each test.
            storage.deleteOnExit();
        }
        // Re-pointed on every call, not only the first.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Robolectric.setupContentProvider(GalleryMedia.class, "media");
    }

    /** setUp before each test, tearDown after it. */
    public static final class Rule extends ExternalResource {
        @Override
        protected void before() {
            setUp();
        }

        @Override
        protected void after() {
            tearDown();
        }
    }

    /** Empties the storage. */
    public static void tearDown() {
        delete(storage);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        // The root itself is kept so the path cached in storage stays valid for later tests.
        if (!file.equals(storage)) file.delete();
    }

    /** Writes a w x h JPEG (or video bytes) into dir and adds its row as the media scanner would. */
    public static File add(String dir, String name, boolean video, int w, int h, long dateTaken) throws Exception {
        File file = new File(storage, dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A video is 2048 zero bytes; a photo is a single-colour ARGB_8888 bitmap compressed
            // to JPEG at quality 90.
            if (video) out.write(new byte[2048]);
            else {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(40, 120, 200));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", name);
        // Read after the stream has closed, so it is the full written length.
        v.put("_size", file.length());
        v.put("datetaken", dateTaken);
        // dateTaken is in milliseconds and date_added is in seconds, so 2000 becomes 2.
        v.put("date_added", dateTaken / 1000);
        // The lowercased parent path's hashCode, the same value PhotoDetailActivityTest passes as
        // extra_folder_id.
        v.put("bucket_id", file.getParent().toLowerCase().hashCode());
        v.put("bucket_display_name", dir);
        v.put("width", w);
        v.put("height", h);
        // The URI chosen here sets media_type in insert.
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    public static int rows(File file) {
        // Counts rows whose _data equals the path; FILES adds no media_type condition, so both
        // images and videos are counted.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(FILES, null, "_data = ?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that is lost with this instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, datetaken INTEGER, date_added INTEGER, media_type INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0)");
        return true;
    }

    /** content://media/external/{file | images/media | video/media}[/id] */
    private String where(Uri uri, String selection, String[] args, List<String> outArgs) {
        List<String> seg = uri.getPathSegments();
        String where = selection == null ? "1" : "(" + selection + ")";
        if (args != null) outArgs.addAll(Arrays.asList(args));
        if (!"file".equals(seg.get(1))) {
            where += " AND media_type = ?";
            // Only "images" maps to 1; any other segment, such as video, maps to 3.
            outArgs.add("images".equals(seg.get(1)) ? "1" : "3");
        }
        if (seg.size() == ("file".equals(seg.get(1)) ? 3 : 4)) {
            where += " AND _id = ?";
            outArgs.add(uri.getLastPathSegment());
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> a = new ArrayList<>();
        Cursor c = db.query("files", projection, where(uri, selection, args, a), a.toArray(new String[0]), null, null, order);
        // Observers of the cursor are told of any insert or delete, whatever URI they queried.
        c.setNotificationUri(getContext().getContentResolver(), FILES);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // media_type is 3 when the second segment is "video" and 1 otherwise, including inserts
        // through the file URI.
        values.put("media_type", uri.getPathSegments().get(1).equals("video") ? 3 : 1);
        long id = db.insert("files", null, values);
        getContext().getContentResolver().notifyChange(FILES, null);
        // The returned URI appends the new id to the given one, for example images/media/1.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> a = new ArrayList<>();
        int n = db.delete("files", where(uri, selection, args, a), a.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(FILES, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change no rows and report 0.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
