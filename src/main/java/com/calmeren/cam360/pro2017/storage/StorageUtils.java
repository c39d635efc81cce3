/*
 * Saves camera output into a public gallery folder and manages it there. savePhotoFrames stitches
 * a frame's tiles into one grid bitmap and hands it to savePhoto. savePhoto and
 * savePhotoFromTemporary both name the new file with generatePhotoName, add a number suffix if
 * that name is taken, write the file and then ask the media scanner to index it. deleteMediaFile
 * removes the file first, then the matching MediaStore row chosen by item type, then rescans the
 * path. saveToInternalStorage keeps a single editing image in an app-private directory; the only
 * shared state is the static path constants.
 */
package com.calmeren.cam360.pro2017.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.cam360.pro2017.utils.PhotoUtils;
import com.calmeren.cam360.pro2017.view.captureframe.CaptureFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class StorageUtils {
    /**
     * Ends in a slash so the three subfolder constants below are built by plain concatenation.
     */
    public final static String DATA_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/App/Cam360/";
    public final static String DATA_FRAME_LOCATION = DATA_LOCATION + "frame/";
    public final static String DATA_STICKER_LOCATION = DATA_LOCATION + "sticker/";
    public final static String DATA_EFFECT_LOCATION = DATA_LOCATION + "effect/";

    /**
     * Has no trailing slash; savePhoto and savePhotoFromTemporary use it only as a parent
     * directory for new File objects, so no separator is needed.
     */
    public final static String PHOTO_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cam360";

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private StorageUtils() {


    }
    /**
     * Stitches the frame's photos into one grid image and writes it to the gallery folder as a
     * JPEG. The combined bitmap is recycled before returning. Returns whether the photo was written.
     */
    public static boolean savePhotoFrames(Context context, CaptureFrame captureFrame) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (captureFrame == null) {
            throw new IllegalArgumentException("captureFrame cannot be null");
        }


        int horizontalCount = captureFrame.getHorizontalFrameCount();
        int verticalCount = captureFrame.getVerticalFrameCount();
        int bmpWidth;
        int bmpHeight;
        // resultWidth is used as given, while resultHeight may be replaced below when the source
        // photos are too short for the ratio.
        int resultWidth = captureFrame.getExpectedWidthBitmap();
        int resultHeight = captureFrame.getExpectedHeightBitmap();
        Bitmap[] bitmaps = captureFrame.getBitmaps();
        Bitmap result = null;
        Canvas canvas = null;
        int left = 0;
        int top = 0;
        int widthContainCrop = 0;
        int heightContainCrop = 0;

        Logger.d(StorageUtils.class, "savePhotoFrames", "ratioWidth: " + captureFrame.getWidthRatio() + ", heightRatio: " + captureFrame.getHeightRatio());
        // bitmaps[0] must be present, because its size sets the tile size for every cell.
        Logger.d(StorageUtils.class, "savePhotoFrames", "bmpWidth: " + bitmaps[0].getWidth() + ", bmpHeight: " + bitmaps[0].getHeight());

        // calculate expected width and height of single photo by ratio
        bmpWidth = bitmaps[0].getWidth();
        // Integer math truncates; for example, a width of 1080 with height ratio 4 and width ratio
        // 3 gives 1080*4/3 = 1440.
        bmpHeight = bmpWidth*captureFrame.getHeightRatio()/captureFrame.getWidthRatio();

        // Clamps the tile to the source height and rebuilds the output height from the row count;
        // e.g. a 1080x1200 source with a 1440 target gives tiles of 1200 and, with 2 rows, an
        // output 2400 high.
        if (bmpHeight > bitmaps[0].getHeight()) {
            bmpHeight = bitmaps[0].getHeight();
            resultHeight = bmpHeight*captureFrame.getVerticalFrameCount();
        }

        result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);

        // center crop vertically when width ratio is 1
        if (captureFrame.getWidthRatio() == 1) {
            widthContainCrop = 0;
            // Offset is half the unused height, e.g. a source 1920 high with 1080-high tiles
            // starts the crop at 420; for other width ratios both offsets stay 0 and the top of
            // each source is kept.
            heightContainCrop = (bitmaps[0].getHeight() - bmpHeight)/2;
        }

        Logger.d(StorageUtils.class, "savePhotoFrames", "bmpWidth: "+bmpWidth+", bmpHeight: "+bmpHeight);
        Logger.d(StorageUtils.class, "savePhotoFrames", "horizontalCount: "+horizontalCount+", verticalCount: "+verticalCount);

        // pos starts at -1 and is incremented before use, so cell (i, j) reads
        // bitmaps[i*horizontalCount + j]; with 2 columns, row 1 column 0 reads index 2.
        int pos = -1;
        boolean canSave = true;

        outer:
        for (int i = 0; i < verticalCount; i++) {
            for (int j = 0; j < horizontalCount; j++) {
                pos++;

                // Every tile is cut with bitmaps[0]'s size, so each other source must be at least
                // as large as the crop rectangle, or Bitmap.createBitmap throws
                // IllegalArgumentException.
                left = bmpWidth*j;
                top = bmpHeight*i;
                Logger.d(StorageUtils.class, "savePhotoFrames", "left: "+left+", top: "+top);
                // A missing or recycled tile aborts the whole grid; the labeled break leaves both
                // loops, and tiles drawn before it have already been recycled.
                if (bitmaps[pos] != null && !bitmaps[pos].isRecycled()) {
                    Bitmap currBitmap = Bitmap.createBitmap(bitmaps[pos], widthContainCrop, heightContainCrop, bmpWidth, bmpHeight);

                    canvas.drawBitmap(currBitmap, left, top, new Paint());

                    PhotoUtils.recycleBitmap(currBitmap);
                    // Each source is recycled once drawn, so those entries in captureFrame's array
                    // are unusable after this call whether or not the save succeeds.
                    PhotoUtils.recycleBitmap(bitmaps[pos]);
                }
                else {
                    canSave = false;
                    break outer;
                }
            }
        }

        Logger.d(StorageUtils.class, "savePhotoFrames", "result width: "+result.getWidth()+", height: "+result.getHeight());

        if (canSave) {
            canSave = savePhoto(context, result);
        }
        else {
            Logger.d(StorageUtils.class, "savePhotoFrames", "do not save bitmap");
        }

        // The combined bitmap is recycled on both paths, after savePhoto has finished writing it.
        PhotoUtils.recycleBitmap(result);

        // False when a tile was missing or the photo could not be written.
        return canSave;
    }

    /**
     * Writes bmp as a quality-100 JPEG under PHOTO_LOCATION and requests a media scan; any
     * exception deletes the file and returns false. bmp is not recycled here, so the caller keeps
     * ownership.
     */
    public static boolean savePhoto(Context context, Bitmap bmp) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (bmp == null) {
            throw new IllegalArgumentException("Bitmap cannot be null");
        }

        boolean result = true;

        File myDir = new File(PHOTO_LOCATION);
        // The mkdirs result is ignored; if the folder cannot be made, opening the stream throws
        // and the catch returns false.
        myDir.mkdirs();

        String fname = generatePhotoName();
        // The loop builds each candidate from the base name, so successive collisions give _1.jpg,
        // then _2.jpg, rather than stacked suffixes.
        File file = new File(myDir, fname);
        // Names resolve only to the second, so a second save within the same second gets a number.
        for (int i = 1; file.exists(); i++) file = new File(myDir, fname.replace(".jpg", "_" + i + ".jpg"));

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress throws; the exception
                // still reaches the outer catch.
                out.close();
            }

            // The scan runs asynchronously with no callback, so the method returns before indexing
            // finishes; passing the application context keeps the scanner from holding the
            // caller's context.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getPath()}, null, null);

            Logger.d(StorageUtils.class, "savePhoto","Save photo successfully");
        }
        catch (Exception e) {
            result = false;
            file.delete();
            Logger.e(StorageUtils.class, "savePhoto", e.toString());
        }


        return result;
    }

    /**
     * Copies the file at path byte for byte into the gallery folder under a new timestamp name,
     * leaving the source in place. Returns the copy's absolute path, or null on any failure.
     */
    public static String savePhotoFromTemporary(Context context, String path) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Bitmap path cannot be null");
        }
        String savePath = null;

        File myDir = new File(PHOTO_LOCATION);
        myDir.mkdirs();

        String fname = generatePhotoName();
        File file = new File(myDir, fname);
        for (int i = 1; file.exists(); i++) file = new File(myDir, fname.replace(".jpg", "_" + i + ".jpg"));

        try {
            // If the source cannot be opened, the exception reaches the catch before the target is
            // created, so the delete there finds nothing to remove.
            InputStream in = new FileInputStream(new File(path));
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; data moves in 1 KB
                // chunks.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } finally {
                in.close();
                // out can still be null here when the FileOutputStream constructor threw.
                if (out != null) out.close();
            }

            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getPath()}, null, null);

            Logger.d(StorageUtils.class, "savePhotoFromTemporary","Save photo successfully");

            savePath = file.getAbsolutePath();
        }
        catch (Exception e) {
            // A copy that stopped midway leaves no partial file behind.
            file.delete();
            Logger.e(StorageUtils.class, "savePhotoFromTemporary", e.toString());
        }

        return savePath;
    }

    /**
     * Returns true only when the file existed and File.delete succeeded; store cleanup and the
     * rescan happen only in that case. Any type other than VIDEO, including null, goes to the
     * image table.
     */
    public static boolean deleteMediaFile(Context context, String path, ListItem.Type itemType) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path cannot be null or empty");
        }

        boolean result = false;

        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                result = true;

                if (itemType == ListItem.Type.VIDEO) {
                    deleteVideoFromMediaStore(context, file);
                }
                else {
                    deletePhotoFromMediaStore(context, file);
                }

                // Rescans the path that no longer exists, so the scanner can update whatever entry
                // it still holds for it.
                MediaScannerConnection.scanFile(context.getApplicationContext(),
                        new String[]{path}, null, null);
            }
            else {
                Logger.w(StorageUtils.class, "deleteMediaFile", "cannot delete photo: "+path);
            }
        }
        else {
            Logger.w(StorageUtils.class, "deleteMediaFile", "file is not exists");
        }

        return result;
    }

    /**
     * Finds the image row whose DATA column equals the file's absolute path and deletes it by id;
     * if several rows match, only the first is removed.
     */
    private static void deletePhotoFromMediaStore(Context context, File file) {
        Uri photoUri;

        String[] projection = {
                MediaStore.Images.ImageColumns._ID
        };

        String selection = MediaStore.Images.ImageColumns.DATA + " = ?";
        String[] selectionArgs = new String[] { file.getAbsolutePath() };

        photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(photoUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(photoUri, id);
            contentResolver.delete(deleteUri, null, null);

            Logger.d(StorageUtils.class, "deletePhotoFromMediaStore", "delete success");
        }
        else {
            Logger.d(StorageUtils.class, "deletePhotoFromMediaStore", "not found in store DB");
        }

        c.close();
    }

    /**
     * Same lookup and delete as the photo version, but against the video table and its columns.
     */
    private static void deleteVideoFromMediaStore(Context context, File file) {
        Uri videoUri;

        String[] projection = {
                MediaStore.Video.Media._ID
        };

        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { file.getAbsolutePath() };

        videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(videoUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(videoUri, id);
            contentResolver.delete(deleteUri, null, null);

            Logger.d(StorageUtils.class, "deleteVideoFromMediaStore", "delete success");
        }
        else {
            Logger.d(StorageUtils.class, "deleteVideoFromMediaStore", "not found in store DB");
        }

        c.close();
    }

    /**
     * Writes the bitmap as JPEG to the fixed name editing_temp in the private directory that
     * getDir creates, so each call replaces the previous image. Errors are only logged, and the
     * path is returned even when the write failed.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("image_temp", Context.MODE_PRIVATE);

        File myPath = new File(directory,"editing_temp");
        // The old copy is removed first, so a failed write never leaves the earlier image at the
        // returned path.
        if (myPath.exists()) myPath.delete();

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(myPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Logger.w(StorageUtils.class, "saveToInternalStorage", e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.w(StorageUtils.class, "saveToInternalStorage", e.toString());
                }
            }
        }

        return myPath.getAbsolutePath();
    }

    /**
     * Builds the prefix, an underscore, the year, month and day fields, another underscore, and
     * the hour, minute and second fields, each passed through CommonMethod.formatNumberDigit, then
     * .jpg. HOUR_OF_DAY runs 0 to 23, so morning and afternoon names do not clash.
     */
    private static String generatePhotoName() {
        String prefix = "Cam360";
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is 0 + 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        return prefix + "_" + CommonMethod.formatNumberDigit(year) + CommonMethod.formatNumberDigit(month) + CommonMethod.formatNumberDigit(day) + "_" + CommonMethod.formatNumberDigit(hour) + CommonMethod.formatNumberDigit(minute) + CommonMethod.formatNumberDigit(second) + ".jpg";
    }

    /**
     * Same shape as photo names but with prefix MOV and .mp4; no collision suffix is added here,
     * unlike the photo save methods.
     */
    public static String generateVideoName() {
        String prefix = "MOV";
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        return prefix + "_" + CommonMethod.formatNumberDigit(year) + CommonMethod.formatNumberDigit(month) + CommonMethod.formatNumberDigit(day) + "_" + CommonMethod.formatNumberDigit(hour) + CommonMethod.formatNumberDigit(minute) + CommonMethod.formatNumberDigit(second) + ".mp4";
    }
}
