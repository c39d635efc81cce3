/*
 * Frames a subclass's main view with a border and three corner handles, and turns touches into
 * moves, resizes and turns of the whole frame. Touches on the frame body move it by raw-screen
 * deltas; touches on the scale handle, handled in onTouch, fix a centre at touch down, then set
 * size from distance and rotation from angle relative to it. The delete handle detaches the view
 * and tells the OnStickerListener; the flip handle mirrors only the main view and records it for
 * isFlip.
 */
package com.calmeren.cam360.pro2017.editphoto.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;

/**
 * A movable sticker: the main view inside a border, with a delete handle (top left), a flip handle
 * (top right) and a scale/rotate handle (bottom right). Main view and border are inset by half a
 * handle on every side. Dragging the frame moves it, dragging the scale handle resizes it around its
 * centre and turns it.
 */
public abstract class StickerView extends FrameLayout implements View.OnTouchListener {

    private View mBorderView;
    private ImageView mImgScale, mImgDelete, mImgFlip;
    private boolean mFlip;
    private OnStickerListener mOnStickerListener;

    /**
     * Raw screen coordinates are used because the view itself moves during the drag, which would
     * shift any coordinates measured against it.
     */
    private float mLastRawX, mLastRawY;
    private float mCentreRawX, mCentreRawY;
    /**
     * Captured at touch down on the scale handle; each move is measured against these start values
     * rather than the previous move, so errors do not add up.
     */
    private double mStartDistance, mStartAngle;
    private float mStartRotation;
    private int mStartMainSize;

    public StickerView(Context context) {
        super(context);
        int handleSize = (int) CommonMethod.convertDpToPixel(24, context);
        // Main view and border are inset by half a handle so each handle, pinned to a corner, is
        // centred on the border's corner.
        int margin = handleSize / 2;

        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainParams.setMargins(margin, margin, margin, margin);
        // getMainView is called here, before any subclass constructor body has run, so a subclass
        // must be able to build its view on demand.
        addView(getMainView(), mainParams);

        mBorderView = new View(context);
        mBorderView.setBackgroundResource(R.drawable.bg_sticker_border);
        LayoutParams borderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        borderParams.setMargins(margin, margin, margin, margin);
        addView(mBorderView, borderParams);

        // Handles are added after the border so they are drawn over it and get touches first.
        mImgDelete = addHandle(context, R.drawable.ic_sticker_delete, Gravity.TOP | Gravity.LEFT, handleSize);
        mImgFlip = addHandle(context, R.drawable.ic_sticker_flip, Gravity.TOP | Gravity.RIGHT, handleSize);
        mImgScale = addHandle(context, R.drawable.ic_sticker_scale, Gravity.BOTTOM | Gravity.RIGHT, handleSize);

        mImgDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromParent();
                if (mOnStickerListener != null) {
                    mOnStickerListener.onRemoved(StickerView.this);
                }
            }
        });
        mImgFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlip = !mFlip;
                // Only the main view is mirrored; border and handles keep their sides.
                getMainView().setScaleX(mFlip ? -1 : 1);
            }
        });
        mImgScale.setOnTouchListener(this);
    }

    private ImageView addHandle(Context context, int iconRes, int gravity, int size) {
        ImageView handle = new ImageView(context);
        handle.setImageResource(iconRes);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = gravity;
        addView(handle, params);
        return handle;
    }

    public abstract View getMainView();

    public View getBorderView() {
        return mBorderView;
    }

    public View getImageViewScale() {
        return mImgScale;
    }

    /**
     * Bounds of the main view with its origin at 0,0.
     */
    public Rect getRectMainView() {
        return new Rect(0, 0, getMainView().getWidth(), getMainView().getHeight());
    }

    public boolean isFlip() {
        return mFlip;
    }

    public void setOnStickerListener(OnStickerListener listener) {
        mOnStickerListener = listener;
    }

    public void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Drag on the frame itself: moves the sticker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                // Returning true on down is what makes the frame receive the move events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                setX(getX() + event.getRawX() - mLastRawX);
                setY(getY() + event.getRawY() - mLastRawY);
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Drag on the scale handle: the distance to the centre sets the size, the angle around the
     * centre the rotation.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int[] parentLocation = new int[2];
                ((View) getParent()).getLocationOnScreen(parentLocation);
                // getX includes translation, so adding the parent's screen position gives the
                // frame's centre on screen; with the default pivot at the centre, rotation does
                // not move it.
                mCentreRawX = parentLocation[0] + getX() + getWidth() / 2f;
                mCentreRawY = parentLocation[1] + getY() + getHeight() / 2f;
                float dx = event.getRawX() - mCentreRawX;
                float dy = event.getRawY() - mCentreRawY;
                // At least 1, so a touch exactly on the centre cannot divide by zero below.
                mStartDistance = Math.max(1, Math.hypot(dx, dy));
                mStartAngle = Math.toDegrees(Math.atan2(dy, dx));
                mStartRotation = getRotation();
                mStartMainSize = getMainView().getWidth();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mCentreRawX;
                float dy = event.getRawY() - mCentreRawY;
                // Size follows distance: a 200-pixel main view grabbed 150 from the centre and
                // dragged to 225 becomes 300.
                int mainSize = (int) (mStartMainSize * Math.hypot(dx, dy) / mStartDistance);
                // the main view never gets smaller than a handle
                mainSize = Math.max(mainSize, mImgScale.getHeight());
                ViewGroup.LayoutParams params = getLayoutParams();
                // Adding one handle height restores the two half-handle margins; width and height
                // get the same value, so the frame is square after a resize.
                params.width = mainSize + mImgScale.getHeight();
                params.height = mainSize + mImgScale.getHeight();
                setLayoutParams(params);
                // Rotation adds the change in angle since touch down: a grab at 45 degrees dragged
                // to 90 turns the frame 45 degrees further.
                setRotation((float) (mStartRotation + Math.toDegrees(Math.atan2(dy, dx)) - mStartAngle));
                return true;
            }
            default:
                return true;
        }
    }

    public interface OnStickerListener {
        void onRemoved(StickerView stickerView);
    }
}
