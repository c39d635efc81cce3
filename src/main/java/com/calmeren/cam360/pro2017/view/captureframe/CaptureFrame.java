/*
 * Draws a small grid of capture slots and tracks which slot receives the next photo, for a
 * multi-shot collage. Subclasses give the grid's column and row counts and the width and height
 * ratio of each cell. The constructor reads these once to size the cells and the bitmap array.
 * Callers then loop: store a bitmap with setBitmapToActiveFrame, advance with nextFrame until
 * isLastFrame, read getBitmaps and the expected output size, and call reset to start over.
 */
package com.calmeren.cam360.pro2017.view.captureframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.camera2017.photoeditor.catface.R;

public abstract class CaptureFrame extends View {

    /**
     * Cell height in pixels, recomputed in initView from the ratio. Cells are always WIDTH_SIZE
     * pixels wide.
     */
    private int mHeightSize = 80;
    private static final int WIDTH_SIZE = 50;
    private static final int BORDER_SIZE = 5;

    private Bitmap[] mBitmaps;

    private int mHorizontalFrameCount;
    private int mVerticalFrameCount;

    private final Rect mRectBorder = new Rect();
    private final Rect mRect = new Rect();

    private Paint mPaintBorder;
    private Paint mPaintFillNormal;
    private Paint mPaintFillCaptured;
    private Paint mPaintFillActive;

    private int mWidthRatio;
    private int mHeightRatio;
    /**
     * One-based, row-major slot number. Slots before it count as captured and the slot equal to it
     * is active.
     */
    private int mActiveFrame = 1;

    public CaptureFrame(Context context) {
        this(context, null);
    }

    public CaptureFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs inside the super constructor chain, before subclass fields are set, so the four
     * abstract getters must return constants. getWidthRatio must not be zero, because it is used
     * as a divisor.
     */
    private void initView(Context context) {
        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setColor(context.getResources().getColor(R.color.frame_capture_view_border));
        mPaintBorder.setStrokeWidth(BORDER_SIZE);

        mPaintFillNormal = new Paint();
        mPaintFillNormal.setStyle(Paint.Style.FILL);
        mPaintFillNormal.setColor(context.getResources().getColor(android.R.color.transparent));

        mPaintFillCaptured = new Paint();
        mPaintFillCaptured.setStyle(Paint.Style.FILL);
        mPaintFillCaptured.setColor(context.getResources().getColor(android.R.color.white));

        mPaintFillActive = new Paint();
        mPaintFillActive.setStyle(Paint.Style.FILL);
        mPaintFillActive.setColor(context.getResources().getColor(R.color.frame_capture_view_active_fill));

        mHorizontalFrameCount = getHorizontalFrameCount();
        mVerticalFrameCount = getVerticalFrameCount();
        mWidthRatio = getWidthRatio();
        mHeightRatio = getHeightRatio();
        // Integer division truncates. For 3:4 cells, 4 * 50 / 3 = 200 / 3 = 66 pixels.
        mHeightSize = mHeightRatio * WIDTH_SIZE / mWidthRatio;
        mBitmaps = new Bitmap[mHorizontalFrameCount * mVerticalFrameCount];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = 0;
        // Cells are numbered row by row. For a 2x2 grid with 66-pixel rows, cell 4 has the outer
        // rect 50,66,100,132 and is filled inside 55,71,95,127, which is inset by the stroke
        // width.
        for (int i = 1; i <= mVerticalFrameCount; i++) {
            for (int j = 1; j <= mHorizontalFrameCount; j++) {
                count++;
                final int left = (j - 1) * WIDTH_SIZE;
                final int top = (i - 1) * mHeightSize;
                final int right = left + WIDTH_SIZE;
                final int bottom = top + mHeightSize;
                mRectBorder.set(left, top, right, bottom);

                final int rectLeft = left + BORDER_SIZE;
                final int rectTop = top + BORDER_SIZE;
                final int rectRight = right - BORDER_SIZE;
                final int rectBottom = bottom - BORDER_SIZE;
                mRect.set(rectLeft, rectTop, rectRight, rectBottom);
                canvas.drawRect(mRectBorder, mPaintBorder);

                // Earlier slots get the white fill, the current slot gets the active colour, and
                // later slots get a transparent fill, leaving only the border visible.
                if (mActiveFrame > count) {
                    Logger.d(this, "onDraw", "(i*j): " + i*j + ", mPaintFillCaptured");
                    canvas.drawRect(mRect, mPaintFillCaptured);

                } else if(mActiveFrame == count) {
                    Logger.d(this, "onDraw", "(i*j): " + i*j + ", mPaintFillActive");
                    canvas.drawRect(mRect, mPaintFillActive);

                } else {
                    Logger.d(this, "onDraw", "(i*j): " + i*j + ", mPaintFillNormal");
                    canvas.drawRect(mRect, mPaintFillNormal);

                }
            }
        }
    }

    /**
     * Does not call invalidate, so the grid redraws only on the next invalidation. A value outside
     * 1 to the cell count makes setBitmapToActiveFrame throw.
     */
    public void setActiveFrame(int activeFrame) {
        mActiveFrame = activeFrame;
    }

    public int getActiveFrame() {
        return mActiveFrame;
    }

    public abstract int getHorizontalFrameCount();

    public abstract int getVerticalFrameCount();

    public abstract int getWidthRatio();

    public abstract int getHeightRatio();

    public boolean isFirstFrame() {
        return mActiveFrame == 1;
    }

    public boolean isLastFrame() {
        return mActiveFrame == mHorizontalFrameCount * mVerticalFrameCount;
    }

    /**
     * Stays on the last slot once reached, but still invalidates and returns the current slot
     * number.
     */
    public int nextFrame() {
        if (!isLastFrame()) {
            mActiveFrame += 1;
        }

        invalidate();

        return mActiveFrame;
    }

    public void setBitmapToActiveFrame(Bitmap bitmap) {
        mBitmaps[mActiveFrame - 1] = bitmap;
    }

    /**
     * The array entries stay in place after recycling, so getBitmaps and getExpectedWidthBitmap
     * still see the recycled objects.
     */
    public void recycleBitmaps() {
        Bitmap bitmap;
        for (int index = 0; index < mBitmaps.length; index++) {
            bitmap = mBitmaps[index];
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Uses the first slot's width as every cell's width. For a 600-pixel bitmap in two columns the
     * result is 1200, and it is 0 while slot 1 is empty.
     */
    public int getExpectedWidthBitmap() {
        int width = 0;
        if (mBitmaps != null && mBitmaps[0] != null) {
            final int horizontalCount = getHorizontalFrameCount();
            width = mBitmaps[0].getWidth() * horizontalCount;
        }
        return width;
    }

    public int getExpectedHeightBitmap() {
        int height = 0;
        if (mBitmaps != null && mBitmaps[0] != null) {
            final int verticalCount = getVerticalFrameCount();
            // Derives the height from the first bitmap's width and the cell ratio, multiplying
            // before dividing. For 600 pixels, two rows and 3:4 cells: 600 * 2 * 4 / 3 = 1600.
            height = mBitmaps[0].getWidth() * verticalCount * mHeightRatio / mWidthRatio;
        }
        return height;
    }

    /**
     * The on-screen grid size in pixels. For example, two columns give 100 wide, and two 66-pixel
     * rows give 132 high.
     */
    public int getExpectWidth() {
        return mHorizontalFrameCount * WIDTH_SIZE;
    }

    public int getExpectHeight() {
        return mHeightSize * mVerticalFrameCount;
    }

    public Bitmap[] getBitmaps() {
        return mBitmaps;
    }

    public void reset(){
        setActiveFrame(1);
        invalidate();
        recycleBitmaps();
    }
}
