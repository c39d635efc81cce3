/*
 * Shows a still image on a GL surface and lets callers rotate it in quarter turns, flip it on
 * either axis or revert it; it can also serve directly as a Picasso load target. Each change is
 * queued to the GL thread and applied to the image handler, then the viewport is recalculated and
 * the view redrawn. Requests queued while no handler exists are ignored. Rotation builds up in
 * radians, and the flip state lives in two fields that toggle between 1 and -1.
 */
package com.calmeren.cam360.pro2017.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.calmeren.cam360.pro2017.Logger;

import org.wysaid.texUtils.TextureRenderer;
import org.wysaid.view.ImageGLSurfaceView;

public class Cam360ImageGLSurfaceView extends ImageGLSurfaceView implements Target {
    private float mRotation = 0f;
    private float mFlipX = 1f;
    /**
     * Starts at -1 rather than 1, so the first flipVertical sets it to 1.
     */
    private float mFlipY = -1f;

    public Cam360ImageGLSurfaceView(Context context) {
        super(context);
    }

    public Cam360ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //<editor-fold desc="Image Block">
    public void rotateToLeft() {
        Logger.d(this, "rotateToLeft", "" + mRotation);
        // The log shows the rotation before this turn, because the change is applied later on the
        // GL thread.
        setRotationImage((float) Math.PI / 2.0f);
    }

    public void rotateToRight() {
        Logger.d(this, "rotateToRight", "" + mRotation);
        setRotationImage(-(float) Math.PI / 2.0f);
    }

    public void flipHorizontal() {
        // The field changes at once on the calling thread, and both current flip values are sent
        // together. For example, flipHorizontal from the start state sends (-1, -1) to the
        // handler.
        mFlipX = (mFlipX == -1f) ? 1f : -1f;
        setFlipScaleImage(mFlipX, mFlipY);
    }

    public void flipVertical() {
        mFlipY = (mFlipY == -1f) ? 1f : -1f;
        setFlipScaleImage(mFlipX, mFlipY);
    }

    /**
     * A quarter turn swaps width and height so that calcViewport fits the rotated aspect; for
     * example, 400x300 becomes 300x400.
     */
    private void rotateImageSize() {
        int tmp = mImageWidth;
        mImageWidth = mImageHeight;
        mImageHeight = tmp;
    }

    /**
     * Turns by rad on the GL thread, from the rotation it last set, so taps queued before it runs
     * each count. If no image handler exists yet, the request is dropped and neither mRotation nor
     * the size changes.
     */
    private void setRotationImage(final float rad) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mImageHandler != null) {
                    rotateImageSize();
                    mRotation += rad;
                    mImageHandler.setDrawerRotation(mRotation);
                    calcViewport();
                    requestRender();
                }
            }
        });
    }

    private void setFlipScaleImage(final float flipX, final float flipY) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mImageHandler != null) {
                    mImageHandler.setDrawerFlipScale(flipX, flipY);
                    calcViewport();
                    requestRender();
                }
            }
        });
    }

    public void revertImage() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mImageHandler != null) {
                    mImageHandler.revertImage();
                    calcViewport();
                    requestRender();
                }
            }
        });
    }

    public TextureRenderer.Viewport getImageViewPort() {
        return mRenderViewport;
    }

    public float getRotationInfo() {
        // The value is not wrapped to one turn: three right turns give -270, and four left turns
        // give 360.
        return (float) Math.toDegrees(mRotation);
    }

    public float getFlipXInfo() {
        return mFlipX;
    }

    public float getFlipYInfo() {
        return mFlipY;
    }

    //</editor-fold>

    //<editor-fold desc="Picasso Block">
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed or pending load clears the displayed image by passing null.
        setImageBitmap(null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setImageBitmap(null);
    }
    //</editor-fold>
}
