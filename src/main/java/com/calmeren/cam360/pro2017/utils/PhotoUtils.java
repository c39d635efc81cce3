/*
 * Loads bitmaps from files through Glide or from app assets through BitmapFactory, turns EXIF
 * orientation into degrees, and recycles bitmaps. Both public file loaders go through one private
 * Glide path that blocks the calling thread until decoding finishes. The loaders and the EXIF
 * reader log failures and return null or 0 instead of throwing.
 */
package com.calmeren.cam360.pro2017.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.calmeren.cam360.pro2017.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public final class PhotoUtils {
    /**
     * Blocks on the Glide future until the decode completes. The signature is the current time, so
     * each call gets a new cache key and does not match an earlier cached result. An interrupt or
     * a decode failure gives null.
     */
    private static Bitmap getBitmap(Context context, String filePath, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context).load(new File(filePath)).asBitmap().signature(new StringSignature(String
                    .valueOf(System.currentTimeMillis()))).override(width, height).format(DecodeFormat.PREFER_ARGB_8888)
                    .into(width, height).get();
        } catch (InterruptedException e) {
            Logger.e(PhotoUtils.class, "getBitmap", e.toString());
        } catch (ExecutionException e) {
            Logger.e(PhotoUtils.class, "getBitmap", e.toString());
        }
        return bitmap;
    }

    public static Bitmap getBitmap(Context context, String filePath) {
        // Target.SIZE_ORIGINAL for both sides asks Glide to keep the image at its stored size
        // instead of scaling it.
        return getBitmap(context, filePath, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public static Bitmap getScaledBitmap(Context context, String filePath, int width, int height) {
        return getBitmap(context, filePath, width, height);
    }

    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        // Try-with-resources closes the asset stream even when decoding fails. If decodeStream
        // cannot decode the data it returns null, and that null is returned unchanged.
        try (InputStream istr = assetManager.open(filePath)) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            Logger.e(PhotoUtils.class, "getBitmapFromAsset", e.toString());
        }
        return bitmap;
    }

    /**
     * Flip and transpose orientations, undefined tags, a null file and read errors all give 0. For
     * example, ORIENTATION_ROTATE_270 gives 270.
     */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // We only recognize a subset of orientation tag values.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.e(PhotoUtils.class, "getExifRotation", "Error getting Exif data " + e.toString());
            return 0;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // The guard turns null, and repeat calls on an already recycled bitmap, into no-ops.
        if (bitmap == null || bitmap.isRecycled()) return;
        Logger.d(PhotoUtils.class, "recycleBitmap", null);
        bitmap.recycle();
    }
}
