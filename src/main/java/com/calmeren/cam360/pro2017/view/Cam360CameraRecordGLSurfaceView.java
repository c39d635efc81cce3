/*
 * Extends the recording camera surface with gesture handling, and every touch is passed to a
 * gesture detector. A horizontal fling becomes a left or right swipe callback. A single tap either
 * fires at once or, on the back camera, starts a tap-to-focus whose result later releases the tap.
 * mHandleSingleTapAfterFocus carries that pending tap from onSingleTapUp to onAutoFocus.
 * Touch-to-capture and timer mode are only stored here for callers.
 */
package com.calmeren.cam360.pro2017.view;

import android.content.Context;
import android.hardware.Camera;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.camera.CameraUtils;

import org.wysaid.view.CameraRecordGLSurfaceView;

public class Cam360CameraRecordGLSurfaceView extends CameraRecordGLSurfaceView implements View.OnTouchListener,
        Camera.AutoFocusCallback, GestureDetector.OnGestureListener {
    /**
     * Both thresholds are in pixels: the first is the distance between the fling's start and end
     * points, and the second is the velocity in pixels per second as the gesture detector reports
     * it.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetectorCompat mGestureDetector;
    private boolean mHandleSingleTapAfterFocus;
    private boolean mTouchToCapture;
    private CameraUtils.TimerMode mTimerMode;

    //<editor-fold desc="Listener Block">
    private OnSwipeListener mOnSwipeListener;
    private OnAutoFocusListener mOnAutoFocusListener;
    private OnSingleTapListener mOnSingleTapListener;
    private OnFocusingListener mOnFocusingListener;

    public interface OnSwipeListener {
        void onSwipe(boolean toLeft);
    }

    public interface OnAutoFocusListener {
        void onAutoFocus(boolean success);
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnFocusingListener {
        void onFocusFinished(boolean success);

        void onFocusingAt(float downX, float downY);
    }

    //</editor-fold>

    public Cam360CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mGestureDetector = new GestureDetectorCompat(getContext(), this);
        mGestureDetector.setIsLongpressEnabled(false);
        // Keeps the surface behind the window but above other media surfaces, so views laid over
        // it stay visible.
        setZOrderOnTop(false);
        setZOrderMediaOverlay(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    //<editor-fold desc="Autofocus Block">
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Logger.d(this, "onAutoFocus", "success: " + success);
        if (mOnAutoFocusListener != null) mOnAutoFocusListener.onAutoFocus(success);
        if (mOnFocusingListener != null) mOnFocusingListener.onFocusFinished(success);
        // This runs after both focus listeners, so a tap held back by onSingleTapUp fires only
        // once focus has finished, whether or not it succeeded. The flag is cleared first so the
        // tap fires once per focus.
        if (mHandleSingleTapAfterFocus) {
            mHandleSingleTapAfterFocus = false;
            if (mOnSingleTapListener != null) mOnSingleTapListener.onSingleTap();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Gesture Block">
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.d(this, "onSingleTapUp", "isCameraBackForward: " + isCameraBackForward());
        // With a camera that is not back-facing, the tap is passed on at once with no focus step.
        if (!isCameraBackForward()) {
            if (mOnSingleTapListener != null) mOnSingleTapListener.onSingleTap();
        } else {
            // Focus Camera
            mHandleSingleTapAfterFocus = true;
            // Turns the tap into fractions of the view size for focusAtPoint; for example, a tap
            // at x=540 on a 1080-px-wide view gives 0.5. The focusing listener still gets raw
            // pixels.
            float tapX = e.getX() / getWidth();
            float tapY = e.getY() / getHeight();
            Logger.d(this, "onTouch", "Focus to x: " + tapX + ", y: " + tapY);
            if (mOnFocusingListener != null) mOnFocusingListener.onFocusingAt(e.getX(), e.getY());
            focusAtPoint(tapX, tapY, this);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (e1 != null && e2 != null) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A swipe needs the horizontal move to be larger than the vertical one and to pass
            // both thresholds. For example, a move from x=500 to x=300 with 20 px of vertical
            // drift at speed 800 gives diffX=-200 and onSwipe(true).
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX)
                    > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {// onSwipeRight
                    if (mOnSwipeListener != null) mOnSwipeListener.onSwipe(false);
                } else {// onSwipeLeft
                    if (mOnSwipeListener != null) mOnSwipeListener.onSwipe(true);
                }
                result = true;
            }
        }
        // True only when a swipe was recognised; a null start or end event gives false.
        return result;
    }
    //</editor-fold>

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void setOnAutoFocusListener(OnAutoFocusListener onAutoFocusListener) {
        mOnAutoFocusListener = onAutoFocusListener;
    }

    public void setOnFocusingListener(OnFocusingListener onFocusingListener) {
        mOnFocusingListener = onFocusingListener;
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
        mOnSingleTapListener = onSingleTapListener;
    }

    public void setTouchToCapture(boolean touchToCapture) {
        mTouchToCapture = touchToCapture;
    }

    public boolean isTouchToCapture() {
        return mTouchToCapture;
    }

    public void setTimerMode(CameraUtils.TimerMode timerMode) {
        mTimerMode = timerMode;
    }

    public CameraUtils.TimerMode getTimerMode() {
        return mTimerMode;
    }
}
