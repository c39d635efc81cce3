/*
 * Custom View that draws and edits a tick-based slider. All state is held as tick indexes (left
 * pin, right pin, default tick) over a tick set derived from BigDecimal start, end and interval.
 * Setters clamp those indexes and redraw, onDraw maps indexes to x positions along an inset bar,
 * and onTouchEvent maps a touch x back to the nearest index. Pin changes from setSeekPinByIndex or
 * a touch reach the change listener together with pin values, which an optional text listener may
 * supply.
 */
package com.calmeren.cam360.pro2017.view.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Slider over ticks start, start + interval, ... end with a left and a right pin. As a single
 * slider (range disabled) only the right pin moves; with the start point bar the connecting line
 * runs from the default tick to the pin. Values are decimal strings with '.' whatever the locale.
 */
public class RangeBar extends View {

    private BigDecimal mTickStart = BigDecimal.ZERO;
    private BigDecimal mTickEnd = BigDecimal.valueOf(5);
    private BigDecimal mTickInterval = BigDecimal.ONE;
    /**
     * Tick indexes; with fewer than two ticks clampPins pulls them all to 0.
     */
    private int mDefaultIndex;
    private int mLeftIndex;
    private int mRightIndex;

    private boolean mRangeBarEnabled = true;
    private boolean mStartPinPressable = true;
    private boolean mIsStartPointBar;
    private boolean mDrawTicks = true;
    /**
     * The pin the current touch drags, chosen on ACTION_DOWN and kept for the moves that follow.
     */
    private boolean mDraggingLeft;
    private float mPinRadius;
    private final float mSelectorRadius;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRangeBarChangeListener mListener;
    private OnRangeBarTextListener mPinTextListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mSelectorRadius = 8 * density;
        mBarPaint.setStrokeWidth(2 * density);
        mBarPaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setColor(Color.WHITE);
        mTickPaint.setColor(Color.WHITE);
        mPinPaint.setColor(Color.WHITE);
        mSelectorPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
        // With the default ticks 0..5 step 1 there are six ticks, so the right pin starts at index
        // 5.
        mRightIndex = getTickCount() - 1;
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(boolean byUser, RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public interface OnRangeBarTextListener {
        String getPinValue(RangeBar rangeBar, int tickIndex);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setPinTextListener(OnRangeBarTextListener listener) {
        mPinTextListener = listener;
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setConnectingLineColor(int color) {
        mLinePaint.setColor(color);
        invalidate();
    }

    public void setTickColor(int color) {
        mTickPaint.setColor(color);
        invalidate();
    }

    public void setPinColor(int color) {
        mPinPaint.setColor(color);
        invalidate();
    }

    public void setSelectorColor(int color) {
        mSelectorPaint.setColor(color);
        invalidate();
    }

    public void setRangeBarEnabled(boolean enabled) {
        mRangeBarEnabled = enabled;
        if (!enabled) {
            // As a single slider the line starts at index 0; no change is reported here.
            mLeftIndex = 0;
        }
        invalidate();
    }

    public void setDrawTicks(boolean drawTicks) {
        mDrawTicks = drawTicks;
        invalidate();
    }

    /** Radius in pixels of the bubble that shows the pin value; 0 shows none. */
    public void setPinRadius(float pinRadius) {
        mPinRadius = pinRadius;
        invalidate();
    }

    public void setStartPinPressable(boolean pressable) {
        mStartPinPressable = pressable;
    }

    public void setIsStartPointBar(boolean isStartPointBar) {
        mIsStartPointBar = isStartPointBar;
        invalidate();
    }

    // The tick setters arrive one at a time, so a passing combination may have fewer than two
    // ticks: it is kept and the bar stays idle until the next setter makes it whole.
    public void setTickStart(float tickStart) {
        mTickStart = decimal(tickStart);
        clampPins();
    }

    public void setTickEnd(float tickEnd) {
        mTickEnd = decimal(tickEnd);
        clampPins();
    }

    public void setTickInterval(float tickInterval) {
        mTickInterval = decimal(tickInterval);
        clampPins();
    }

    public void setTickDefault(float tickDefault) {
        // indexOf needs the tick set, so start, end and interval must be set before the default
        // tick, or the default falls back to 0.
        mDefaultIndex = indexOf(tickDefault);
        invalidate();
    }

    /** Moves the right pin to the tick nearest to the value. */
    public void setTickEndValue(float value) {
        setSeekPinByIndex(indexOf(value));
    }

    public void setSeekPinByIndex(int index) {
        if (getTickCount() < 2) {
            return;
        }
        // The pin is clamped to [left pin, last tick] with a range, or to [0, last tick] without
        // one; the listener is called with byUser false even if the index did not move.
        mRightIndex = Math.max(mRangeBarEnabled ? mLeftIndex : 0, Math.min(index, getTickCount() - 1));
        invalidate();
        notifyChange(false);
    }

    public int getTickCount() {
        if (mTickInterval.signum() <= 0 || mTickEnd.compareTo(mTickStart) <= 0) {
            return 0;
        }
        // The end counts only when it falls on a step: start 0, end 1 and interval 0.3 give
        // floor(3.33) + 1 = 4 ticks, 0 to 0.9.
        return mTickEnd.subtract(mTickStart).divide(mTickInterval, 0, RoundingMode.FLOOR).intValue() + 1;
    }

    private static BigDecimal decimal(float value) {
        // Going through Float.toString keeps the short decimal form, so 0.1f becomes exactly 0.1
        // rather than the float's full binary value.
        return new BigDecimal(Float.toString(value));
    }

    private int indexOf(float value) {
        if (getTickCount() < 2) {
            return 0;
        }
        // Rounds to the nearest tick with halves going up, then clamps: with ticks 0..5 step 1,
        // 2.5 gives 3 and -0.5 gives -1, which is clamped to 0.
        int index = decimal(value).subtract(mTickStart).divide(mTickInterval, 0, RoundingMode.HALF_UP).intValue();
        return Math.max(0, Math.min(index, getTickCount() - 1));
    }

    private void clampPins() {
        // Pins are only lowered here; widening the tick range later leaves them where they were.
        int last = Math.max(0, getTickCount() - 1);
        mLeftIndex = Math.min(mLeftIndex, last);
        mRightIndex = Math.min(mRightIndex, last);
        mDefaultIndex = Math.min(mDefaultIndex, last);
        invalidate();
    }

    private String getPinValue(int index) {
        if (mPinTextListener != null) {
            return mPinTextListener.getPinValue(this, index);
        }
        BigDecimal value = mTickStart.add(mTickInterval.multiply(BigDecimal.valueOf(index)));
        // Zero is always written as '0' whatever its scale; other values lose trailing zeros, so
        // start 0, interval 0.5 and index 4 give '2'.
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private void notifyChange(boolean byUser) {
        if (mListener != null) {
            mListener.onRangeChangeListener(byUser, this, mLeftIndex, mRightIndex,
                    getPinValue(mLeftIndex), getPinValue(mRightIndex));
        }
    }

    private float getMarginX() {
        // Inset by the larger of the selector and bubble radii so the circles on the end ticks are
        // not clipped.
        return getPaddingLeft() + Math.max(mSelectorRadius, mPinRadius);
    }

    private float getBarLength() {
        return getWidth() - getPaddingRight() - getMarginX() - Math.max(mSelectorRadius, mPinRadius);
    }

    private float getTickX(int index) {
        // Needs at least two ticks, which onDraw and onTouchEvent check first. Example: width 300,
        // no padding, selector radius 8 and no bubble give margin 8 and length 284; with six
        // ticks, index 2 sits at 8 + 284·2/5 = 121.6.
        return getMarginX() + getBarLength() * index / (getTickCount() - 1);
    }

    private float getBarY() {
        // With a bubble, the bar sits two selector radii above the bottom padding to leave room
        // above it; without one, the bar is centred vertically.
        return mPinRadius > 0 ? getHeight() - getPaddingBottom() - 2 * mSelectorRadius : getHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height holds two selector diameters and one bubble diameter plus padding; the
        // height spec's mode may then replace it or cap it.
        int height = (int) (4 * mSelectorRadius + 2 * mPinRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpecMode.getMode(heightMeasureSpec) == MeasureSpecMode.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpecMode.getMode(heightMeasureSpec) == MeasureSpecMode.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getTickCount();
        if (count < 2) {
            return;
        }
        float y = getBarY();
        canvas.drawLine(getMarginX(), y, getMarginX() + getBarLength(), y, mBarPaint);
        if (mDrawTicks) {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(getTickX(i), y, mBarPaint.getStrokeWidth() * 1.5f, mTickPaint);
            }
        }
        // A start point bar draws from the default tick to the right pin, so the line runs
        // leftward when the pin is below the default.
        int from = mIsStartPointBar ? mDefaultIndex : mLeftIndex;
        canvas.drawLine(getTickX(from), y, getTickX(mRightIndex), y, mLinePaint);
        if (mRangeBarEnabled) {
            canvas.drawCircle(getTickX(mLeftIndex), y, mSelectorRadius, mSelectorPaint);
        }
        float x = getTickX(mRightIndex);
        canvas.drawCircle(x, y, mSelectorRadius, mSelectorPaint);
        if (mPinRadius > 0) {
            // the bubble sits above the selector, shrunk to fit the view
            float radius = Math.min(mPinRadius, (y - mSelectorRadius) / 2);
            // Example: a bar y of 40 and a selector radius of 8 cap the radius at 16, so the
            // bubble centre sits at 16 and its top touches the view's top.
            float pinY = y - mSelectorRadius - radius;
            canvas.drawCircle(x, pinY, radius, mPinPaint);
            // Moving the baseline by half of ascent plus descent centres the text vertically on
            // the bubble.
            canvas.drawText(getPinValue(mRightIndex), x, pinY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getTickCount();
        if (!isEnabled() || count < 2 || getBarLength() <= 0) {
            return false;
        }
        // Maps x to the nearest tick: margin 8, length 284, six ticks and x 130 give (122/284)·5 ≈
        // 2.15, which rounds to 2; touches past either end clamp to the first or last tick.
        int index = Math.round((event.getX() - getMarginX()) / getBarLength() * (count - 1));
        index = Math.max(0, Math.min(index, count - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag; any other action releases it
                // again.
                getParent().requestDisallowInterceptTouchEvent(true);
                // With a range the nearer pin is taken, the left one only when it may be pressed.
                mDraggingLeft = mRangeBarEnabled && mStartPinPressable
                        && Math.abs(index - mLeftIndex) < Math.abs(index - mRightIndex);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN falls through to here, so a tap moves the chosen pin straight to the
                // touched tick; if both pins were equally near at down, the right pin was taken.
                if (mDraggingLeft) {
                    // The left pin stops at the right pin, and the right pin stops at the left
                    // one, or at 0 without a range.
                    index = Math.min(index, mRightIndex);
                    if (index == mLeftIndex) {
                        // Returning early on an unchanged index means the listener is called only
                        // when a pin actually moves, not on every move event.
                        return true;
                    }
                    mLeftIndex = index;
                } else {
                    index = Math.max(index, mRangeBarEnabled ? mLeftIndex : 0);
                    if (index == mRightIndex) {
                        return true;
                    }
                    mRightIndex = index;
                }
                invalidate();
                notifyChange(true);
                return true;
            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
    }
}
