/*
 * Tracks the first two fingers of a touch sequence and reports how far the line between them has
 * turned since the second finger landed. onTouchEvent drives all state: the first pointer id is
 * set on down and the second on the next pointer down, which starts a rotation; moves recompute
 * the angle and call onRotation, and lifting either tracked finger, or the end of the gesture,
 * ends the rotation. onRotation passes the detector itself, whose getAngle holds the current turn.
 */
package com.calmeren.cam360.pro2017.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger twist detector. The angle is in degrees since the second finger went down,
 * clockwise positive as Canvas.rotate takes it.
 */
public class RotationGestureDetector {

    /**
     * Pointer ids are never negative, so -1 marks an empty slot.
     */
    private static final int INVALID_POINTER_ID = -1;

    private final OnRotationGestureListener mListener;
    private int mPointerId1 = INVALID_POINTER_ID;
    private int mPointerId2 = INVALID_POINTER_ID;
    /**
     * Absolute line angle at the moment the rotation started; mAngle is measured from it.
     */
    private float mStartAngle;
    private float mAngle;

    public RotationGestureDetector(OnRotationGestureListener listener, View view) {
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPointerId1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger starts a rotation; a third finger is ignored while
                // two are tracked.
                if (mPointerId1 != INVALID_POINTER_ID && mPointerId2 == INVALID_POINTER_ID) {
                    mPointerId2 = event.getPointerId(event.getActionIndex());
                    mStartAngle = lineAngle(event);
                    mAngle = 0;
                    mListener.onStartRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPointerId1 != INVALID_POINTER_ID && mPointerId2 != INVALID_POINTER_ID) {
                    // Example: a start of 170 and a current angle of -170 give -340, which wraps
                    // to +20.
                    float angle = lineAngle(event) - mStartAngle;
                    // keep the turn in (-180, 180]
                    mAngle = angle > 180 ? angle - 360 : (angle <= -180 ? angle + 360 : angle);
                    mListener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == mPointerId1
                        || event.getPointerId(event.getActionIndex()) == mPointerId2) {
                    endRotation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endRotation();
                mPointerId1 = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void endRotation() {
        // The guard makes onEndRotation fire once per rotation, even when a pointer up is followed
        // by the final up.
        if (mPointerId2 != INVALID_POINTER_ID) {
            mPointerId2 = INVALID_POINTER_ID;
            mListener.onEndRotation();
        }
    }

    private float lineAngle(MotionEvent event) {
        int index1 = event.findPointerIndex(mPointerId1);
        int index2 = event.findPointerIndex(mPointerId2);
        // If a tracked finger is missing from this event, the current absolute angle is returned,
        // which leaves the turn unchanged.
        if (index1 < 0 || index2 < 0) {
            return mStartAngle + mAngle;
        }
        // In screen coordinates y grows downward, so this angle grows as the line turns clockwise.
        return (float) Math.toDegrees(Math.atan2(event.getY(index2) - event.getY(index1),
                event.getX(index2) - event.getX(index1)));
    }

    public interface OnRotationGestureListener {
        void onStartRotation();

        void onRotation(RotationGestureDetector rotationDetector);

        void onEndRotation();
    }
}
