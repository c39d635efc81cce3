// Stand-in for org.wysaid.view.ImageGLSurfaceView (android-gpuimage-plus, a GL view that shows one
// filtered image). No GL renderer is started: the view keeps the bitmap, its size and the
// aspect-fit viewport, and draws the bitmap itself; filter rules are kept but not rendered.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.texUtils.TextureRenderer;

public class ImageGLSurfaceView extends GLSurfaceView {
    public enum DisplayMode {
        DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    protected CGEImageHandler mImageHandler;
    protected int mImageWidth, mImageHeight;
    protected TextureRenderer.Viewport mRenderViewport = new TextureRenderer.Viewport();
    private Bitmap mBitmap;
    private String mFilterConfig;
    private int mBackgroundColor;
    private OnSurfaceCreatedCallback mSurfaceCreatedCallback;

    public ImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Only aspect-fit is offered. */
    public void setDisplayMode(DisplayMode mode) {
    }

    public void setBackgroundSurfaceColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        mSurfaceCreatedCallback = callback;
    }

    /** The view is its own surface: it is ready once attached. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceCreatedCallback != null) mSurfaceCreatedCallback.surfaceCreated();
    }

    /** A new image starts unturned and unflipped; null clears the view. */
    public void setImageBitmap(Bitmap bmp) {
        mBitmap = bmp;
        mImageHandler = bmp == null ? null : new CGEImageHandler();
        mImageWidth = bmp == null ? 0 : bmp.getWidth();
        mImageHeight = bmp == null ? 0 : bmp.getHeight();
        calcViewport();
        invalidate();
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageheight() {
        return mImageHeight;
    }

    /** Kept, not rendered; null or "" means no filter. */
    public void setFilterWithConfig(String config) {
        mFilterConfig = config;
    }

    public String getFilterConfig() {
        return mFilterConfig;
    }

    /** The largest rectangle of the image's shape, centred in the view. */
    protected void calcViewport() {
        int w = getWidth(), h = getHeight();
        if (mImageWidth <= 0 || mImageHeight <= 0 || w <= 0 || h <= 0) {
            mRenderViewport.x = mRenderViewport.y = mRenderViewport.width = mRenderViewport.height = 0;
            return;
        }
        float scale = Math.min((float) w / mImageWidth, (float) h / mImageHeight);
        mRenderViewport.width = Math.round(mImageWidth * scale);
        mRenderViewport.height = Math.round(mImageHeight * scale);
        mRenderViewport.x = (w - mRenderViewport.width) / 2;
        mRenderViewport.y = (h - mRenderViewport.height) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calcViewport();
    }

    /** There is no GL thread: work sent to it runs here and now. */
    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }

    @Override
    public void requestRender() {
        invalidate();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /** Draws the bitmap into the viewport, turned and flipped as the handler says (flip y -1 is upright). */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        if (mBitmap == null || mBitmap.isRecycled() || mRenderViewport.width == 0) return;
        float scale = (float) mRenderViewport.width / mImageWidth;
        canvas.save();
        canvas.translate(mRenderViewport.x + mRenderViewport.width / 2f, mRenderViewport.y + mRenderViewport.height / 2f);
        canvas.rotate(-(float) Math.toDegrees(mImageHandler.getRotation()));
        canvas.scale(scale * mImageHandler.getFlipX(), -scale * mImageHandler.getFlipY());
        canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, null);
        canvas.restore();
    }
}
