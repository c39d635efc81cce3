/*
 * Exposes an SQLite database of four tables (frame categories, frame items, sticker items, effect
 * items) as a ContentProvider addressed by content URIs. Each of query, insert, delete and update
 * maps the URI through one shared static UriMatcher to a table, and for the two numeric-suffix URI
 * forms adds a category_id filter or value taken from the last path segment. All four operations
 * share the database opened in onCreate, which the platform runs before dispatching any of them.
 * Writes notify the content resolver on the request URI, and query registers that same URI on the
 * returned cursor so observers can reload. Nested classes name the tables and columns, and the
 * static helpers build the URIs callers pass in.
 */
package com.calmeren.cam360.pro2017.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calmeren.cam360.pro2017.Logger;

public class PhotoContentProvider extends ContentProvider {

    /**
     * Every URI below and every matcher pattern uses this authority, so a URI with any other
     * authority matches nothing and each operation treats it as having no table.
     */
    public static final String AUTHORITY = "com.calmeren.cam360.pro2017.provider.photocontentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Table base URIs; the numeric category forms are built from the frame_category and
     * sticker_item bases by appending an id.
     */
    private static final Uri CONTENT_URI_FRAME_CATEGORIES = Uri.parse("content://" + AUTHORITY + "/frame_category");
    private static final Uri CONTENT_URI_FRAME_ITEMS = Uri.parse("content://" + AUTHORITY + "/frame_item");
    private static final Uri CONTENT_URI_STICKER_ITEMS = Uri.parse("content://" + AUTHORITY + "/sticker_item");
    private static final Uri CONTENT_URI_EFFECT_ITEMS= Uri.parse("content://" + AUTHORITY + "/effect_item");

    /**
     * Codes returned by sUriMatcher. Note that FRAME_CATEGORY_ITEM addresses the frame_item table,
     * filtered or stamped by category, not the frame_category table.
     */
    private static final int FRAME_CATEGORY = 1;
    private static final int FRAME_ITEM = 2;
    private static final int FRAME_CATEGORY_ITEM = 3;
    private static final int STICKER_ITEM = 4;
    private static final int STICKER_CATEGORY_ITEM = 5;
    private static final int EFFECT_ITEM = 6;

    /**
     * With NO_MATCH, an unregistered path yields -1 and falls to each switch's default branch,
     * leaving the table unset. The "#" wildcard matches only an all-digit segment, so
     * sticker_item/abc matches nothing.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, "frame_category", FRAME_CATEGORY);
        sUriMatcher.addURI(AUTHORITY, "frame_item", FRAME_ITEM);
        sUriMatcher.addURI(AUTHORITY, "frame_category/#", FRAME_CATEGORY_ITEM);
        sUriMatcher.addURI(AUTHORITY, "sticker_item", STICKER_ITEM);
        sUriMatcher.addURI(AUTHORITY, "sticker_item/#", STICKER_CATEGORY_ITEM);
        sUriMatcher.addURI(AUTHORITY, "effect_item", EFFECT_ITEM);
    }

    /**
     * Opened once in onCreate and reused by every operation for the life of the provider.
     */
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        Logger.i(this, "onCreate", null);
        Context context = getContext();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Create a writable database which will trigger its
        // creation if it doesn't already exist.
        mDatabase = databaseHelper.getWritableDatabase();

        // A false result tells the platform the provider failed to start.
        return (mDatabase != null);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String[] columns = null;

        // Selects the table and the fixed column list. The caller's projection is never used; the
        // columns from getColumns are always returned.
        switch (sUriMatcher.match(uri)) {
            case FRAME_CATEGORY:
                queryBuilder.setTables(FrameCategory.TABLE_NAME);
                columns = FrameCategory.Column.getColumns();
                break;
            case FRAME_ITEM:
                queryBuilder.setTables(FrameItem.TABLE_NAME);
                columns = FrameItem.Column.getColumns();
                break;
            case FRAME_CATEGORY_ITEM:
                queryBuilder.setTables(FrameItem.TABLE_NAME);

                // The matcher guarantees digits, but a digit run beyond int range still makes
                // Integer.parseInt throw NumberFormatException.
                String id = uri.getLastPathSegment();
                int categoryId = Integer.parseInt(id);

                // Only the parsed int is concatenated, so the clause text is digits only. The
                // builder joins it to the caller's selection so both must hold; for example,
                // frame_category/5 with selection "frame_id=?" returns frame_item rows where
                // category_id=5 and frame_id matches.
                queryBuilder.appendWhere(FrameItem.Column.CATEGORY_ID + "=" + categoryId);

                columns = FrameItem.Column.getColumns();
                break;
            case STICKER_ITEM:
                queryBuilder.setTables(StickerItem.TABLE_NAME);
                columns = StickerItem.Column.getColumns();
                break;
            case STICKER_CATEGORY_ITEM:
                queryBuilder.setTables(StickerItem.TABLE_NAME);

                id = uri.getLastPathSegment();
                categoryId = Integer.parseInt(id);

                queryBuilder.appendWhere(StickerItem.Column.CATEGORY_ID + "=" + categoryId);

                columns = StickerItem.Column.getColumns();
                break;
            case EFFECT_ITEM:
                queryBuilder.setTables(EffectItem.TABLE_NAME);
                columns = EffectItem.Column.getColumns();
                break;
            default:
                break;
        }

        Logger.d(this, "query", "table: " + queryBuilder.getTables());
        Cursor cursor;
        // An unmatched URI leaves the builder's table unset, which TextUtils.isEmpty treats the
        // same as empty, so no SQL runs.
        if (TextUtils.isEmpty(queryBuilder.getTables())) {
            // Since we don't have a table, we'll just return null,
            // there's nothing else for us to do here.
            cursor = null;
        } else {
            // The two nulls are GROUP BY and HAVING; caller selection and sortOrder pass straight
            // through.
            cursor = queryBuilder.query(mDatabase, columns, selection, selectionArgs, null, null, sortOrder);
            // Notifications are keyed by URI, not table: a cursor from frame_item is not told
            // about a write made through frame_category/5, even though both touch the frame_item
            // table.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String table = null;
        switch (sUriMatcher.match(uri)) {
            case FRAME_CATEGORY:
                table = FrameCategory.TABLE_NAME;
                break;
            case FRAME_ITEM:
                table = FrameItem.TABLE_NAME;
                break;
            case FRAME_CATEGORY_ITEM:
                table = FrameItem.TABLE_NAME;

                String id = uri.getLastPathSegment();
                int categoryId = Integer.parseInt(id);
                // The path id overwrites any category_id the caller put in values, and it does so
                // in the caller's own ContentValues object.
                values.put(FrameItem.Column.CATEGORY_ID, categoryId);
                break;
            case STICKER_ITEM:
                table = StickerItem.TABLE_NAME;
                break;
            case STICKER_CATEGORY_ITEM:
                table = StickerItem.TABLE_NAME;

                id = uri.getLastPathSegment();
                categoryId = Integer.parseInt(id);
                values.put(StickerItem.Column.CATEGORY_ID, categoryId);
                break;
            case EFFECT_ITEM:
                table = EffectItem.TABLE_NAME;
                break;
            default:
                break;
        }

        if (table == null) {
            // No table present so just return a null URL.
            return null;
        }

        // SQLiteDatabase.insert returns -1 on error, so observers are notified only when a row was
        // added.
        long rowIndex = mDatabase.insert(table, null, values);
        if (rowIndex >= 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // The request URI comes back unchanged; no row id is appended to it.
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = null;
        switch (sUriMatcher.match(uri)) {
            case FRAME_CATEGORY:
                table = FrameCategory.TABLE_NAME;
                break;
            case FRAME_ITEM:
                table = FrameItem.TABLE_NAME;
                break;
            case FRAME_CATEGORY_ITEM:
                table = FrameItem.TABLE_NAME;

                // As in query, the category id in the path is joined to the caller's selection
                // with AND.
                String id = uri.getLastPathSegment();
                // concatenateWhere puts the caller's clause first and appendSelectionArgs adds the
                // id last, so the new placeholder binds to the id. Example: selection "link=?"
                // with args {"x"} on sticker_item/7 becomes "(link=?) AND (category_id=?)" with
                // {"x", "7"}.
                selection = DatabaseUtils.concatenateWhere(selection, FrameItem.Column.CATEGORY_ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id });
                break;
            case STICKER_ITEM:
                table = StickerItem.TABLE_NAME;
                break;
            case STICKER_CATEGORY_ITEM:
                table = StickerItem.TABLE_NAME;

                id = uri.getLastPathSegment();
                selection = DatabaseUtils.concatenateWhere(selection, StickerItem.Column.CATEGORY_ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id });
                break;
            case EFFECT_ITEM:
                table = EffectItem.TABLE_NAME;
                break;
            default:
                break;
        }

        if (table == null) {
            // No table present so just return a zero to indicate that
            // 0 rows were deleted.
            return 0;
        }

        // With a null selection on a plain table URI, SQLiteDatabase.delete removes every row in
        // that table.
        int deleteRows = mDatabase.delete(table, selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return deleteRows;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = null;
        switch (sUriMatcher.match(uri)) {
            case FRAME_CATEGORY:
                table = FrameCategory.TABLE_NAME;
                break;
            case FRAME_ITEM:
                table = FrameItem.TABLE_NAME;
                break;
            case FRAME_CATEGORY_ITEM:
                table = FrameItem.TABLE_NAME;

                String id = uri.getLastPathSegment();
                int categoryId = Integer.parseInt(id);
                // Unlike delete, the path id is a value to set, not a filter. Updating
                // frame_category/5 sets category_id=5 on every row matching the caller's
                // selection, or on every row when the selection is null.
                values.put(FrameItem.Column.CATEGORY_ID, categoryId);
                break;
            case STICKER_ITEM:
                table = StickerItem.TABLE_NAME;
                break;
            case STICKER_CATEGORY_ITEM:
                table = StickerItem.TABLE_NAME;

                id = uri.getLastPathSegment();
                categoryId = Integer.parseInt(id);
                values.put(StickerItem.Column.CATEGORY_ID, categoryId);
                break;
            case EFFECT_ITEM:
                table = EffectItem.TABLE_NAME;
                break;
            default:
                break;
        }

        if (table == null) {
            // No table present so just return a zero to indicate that
            // 0 rows were updated.
            return 0;
        }

        // Notifies on the request URI whatever the row count, including zero.
        int updateRows = mDatabase.update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return updateRows;
    }

    public static Uri getContentUriFrameCategories() {
        return CONTENT_URI_FRAME_CATEGORIES;
    }

    public static Uri getContentUriFrameItems() {
        return CONTENT_URI_FRAME_ITEMS;
    }

    public static Uri getContentUriFrameItem(int categoryId) {
        return Uri.withAppendedPath(CONTENT_URI_FRAME_CATEGORIES, String.valueOf(categoryId));
    }

    public static Uri getContentUriStickerItems() {
        return CONTENT_URI_STICKER_ITEMS;
    }

    /**
     * Builds sticker_item/<id>, which query and delete filter by category_id and insert and update
     * stamp with it.
     */
    public static Uri getContentUriStickerItem(int categoryId) {
        return Uri.withAppendedPath(CONTENT_URI_STICKER_ITEMS, String.valueOf(categoryId));
    }

    /**
     * Changing DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * data.db.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "data.db";
        private static final int DB_VERSION = 3;

        private static final String CREATE_TABLE_FRAME_CATEGORY =
                "CREATE TABLE IF NOT EXISTS " + FrameCategory.TABLE_NAME + "(" +
                        FrameCategory.Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        FrameCategory.Column.NAME + " TEXT, " +
                        FrameCategory.Column.THUMBNAIL + " TEXT" +
                        ")";
        private static final String CREATE_TABLE_FRAME_ITEM =
                "CREATE TABLE IF NOT EXISTS " + FrameItem.TABLE_NAME + "(" +
                        FrameItem.Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        FrameItem.Column.CATEGORY_ID + " INTEGER, " +
                        FrameItem.Column.FRAME_ID + " INTEGER, " +
                        FrameItem.Column.THUMBNAIL + " TEXT, " +
                        FrameItem.Column.LINK + " TEXT, " +
                        FrameItem.Column.PROPORTION + " TEXT" +
                        ")";

        private static final String CREATE_TABLE_STICKER_ITEM =
                "CREATE TABLE IF NOT EXISTS " + StickerItem.TABLE_NAME + "(" +
                        StickerItem.Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        StickerItem.Column.STICKER_ID + " INTEGER, " +
                        StickerItem.Column.CATEGORY_ID + " INTEGER, " +
                        StickerItem.Column.THUMBNAIL + " TEXT, " +
                        StickerItem.Column.LINK + " TEXT" +
                        ")";

        private static final String CREATE_TABLE_EFFECT_ITEM =
                "CREATE TABLE IF NOT EXISTS " + EffectItem.TABLE_NAME + "(" +
                        EffectItem.Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        EffectItem.Column.EFFECT_ID + " INTEGER, " +
                        EffectItem.Column.NAME + " TEXT, " +
                        EffectItem.Column.ICON + " TEXT, " +
                        EffectItem.Column.CONFIG + " TEXT, " +
                        EffectItem.Column.SORT + " INTEGER" +
                        ")";

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.i(this, "DatabaseHelper", "Create table frame category");
            db.execSQL(CREATE_TABLE_FRAME_CATEGORY);

            Logger.i(this, "DatabaseHelper", "Create table frame item");
            db.execSQL(CREATE_TABLE_FRAME_ITEM);

            Logger.i(this, "DatabaseHelper", "Create table sticker item");
            db.execSQL(CREATE_TABLE_STICKER_ITEM);

            Logger.i(this, "DatabaseHelper", "Create table effect item");
            db.execSQL(CREATE_TABLE_EFFECT_ITEM);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(this, "onUpgrade", "oldVersion: " + oldVersion + ", newVersion: " + newVersion);
            // Every upgrade, whatever the old version, drops all four tables and rebuilds them
            // empty, so stored rows are not carried over.
            db.execSQL("DROP TABLE IF EXISTS " + FrameCategory.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + FrameItem.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + StickerItem.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + EffectItem.TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * The table name is package-visible, while the column names are public so callers can build
     * ContentValues and read cursors.
     */
    public static class FrameCategory {
        static final String TABLE_NAME = "frame_category";

        public static class Column {
            /**
             * BaseColumns._ID is "_id", the column name cursor-backed adapters expect.
             */
            public static final String ID = BaseColumns._ID;

            public static final String NAME = "name";
            public static final String THUMBNAIL = "thumbnail";

            /**
             * Returns a new array on each call, so a caller may change it without affecting later
             * queries.
             */
            public static String[] getColumns() {
                return new String[] {
                        ID,
                        NAME,
                        THUMBNAIL
                };
            }
        }
    }

    public static class FrameItem {
        static final String TABLE_NAME = "frame_item";

        public static class Column {
            public static final String ID = BaseColumns._ID;

            public static final String CATEGORY_ID = "category_id";
            public static final String FRAME_ID = "frame_id";
            public static final String THUMBNAIL = "thumbnail";
            public static final String LINK = "link";
            public static final String PROPORTION = "proportion";

            public static String[] getColumns() {
                return new String[] {
                        ID,
                        CATEGORY_ID,
                        FRAME_ID,
                        THUMBNAIL,
                        LINK,
                        PROPORTION
                };
            }
        }
    }

    public static class StickerItem {
        static final String TABLE_NAME = "sticker_item";

        public static class Column {
            public static final String ID = BaseColumns._ID;

            public static final String CATEGORY_ID = "category_id";
            public static final String STICKER_ID = "sticker_id";
            public static final String THUMBNAIL = "thumbnail";
            public static final String LINK = "link";

            /**
             * Cursor column order here puts link before thumbnail, the reverse of the table
             * definition, so callers should look columns up by name rather than by index.
             */
            public static String[] getColumns() {
                return new String[] {
                        ID,
                        CATEGORY_ID,
                        STICKER_ID,
                        LINK,
                        THUMBNAIL
                };
            }
        }
    }

    public static class EffectItem {
        static final String TABLE_NAME = "effect_item";

        public static class Column {
            public static final String ID = BaseColumns._ID;

            public static final String EFFECT_ID = "effect_id";
            public static final String NAME = "name";
            public static final String ICON = "icon";
            public static final String CONFIG = "config";
            public static final String SORT = "sort";

            /**
             * Includes the sort column, but query applies ordering only when the caller passes a
             * sortOrder.
             */
            public static String[] getColumns() {
                return new String[] {
                        ID,
                        EFFECT_ID,
                        NAME,
                        ICON,
                        CONFIG,
                        SORT
                };
            }
        }
    }
}
