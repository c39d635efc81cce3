/*
 * Wraps a RangeBar with a value label and a reset button inside a RelativeLayout, styled once at
 * construction. User changes on the bar and clicks on reset become calls on a single
 * OnTabRangeBarListener. The current TabBar is stored as the RangeBar's tag, so each callback
 * receives whichever tab setCurrentTab set last. The label and the reset button stay invisible
 * until showTextViewAction(true) is called.
 */
package com.calmeren.cam360.pro2017.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.view.rangebar.RangeBar;
import com.calmeren.camera2017.photoeditor.catface.R;

public class TabRangeBar extends RelativeLayout implements RangeBar.OnRangeBarChangeListener, View.OnClickListener {

    private TextView mTvReset;
    private TextView mTvValue;
    private RangeBar mRangebar;
    private OnTabRangeBarListener mOnTabRangeBarListener;
    private RelativeLayout mLnrRangebar;
    private View mLeftPointView;
    private View mRightPointView;

    public TabRangeBar(Context context) {
        this(context, null);
    }

    public TabRangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabRangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent and then added with MATCH_PARENT width and WRAP_CONTENT height,
        // so the layout root's own layout parameters are not applied.
        View view = inflate(context, R.layout.tab_range_bar, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, params);

        mLeftPointView = view.findViewById(R.id.left_point_view);
        mRightPointView = view.findViewById(R.id.right_point_view);

        mTvValue = (TextView) view.findViewById(R.id.tv_range_value);
        mTvReset = (TextView) view.findViewById(R.id.tv_action_reset);
        mTvReset.setOnClickListener(this);
        mRangebar = (RangeBar) view.findViewById(R.id.range_bar);
        mLnrRangebar = (RelativeLayout) view.findViewById(R.id.lnr_rangebar);

        mRangebar.setId(View.NO_ID);
        mRangebar.setOnRangeBarChangeListener(this);
        mRangebar.setBarColor(getResources().getColor(R.color.bar_connection_line));
        mRangebar.setConnectingLineColor(getResources().getColor(R.color.bar_pin_color));
        mRangebar.setTickColor(getResources().getColor(R.color.bar_pin_color));
        mRangebar.setPinColor(getResources().getColor(R.color.bar_pin_color));
        mRangebar.setSelectorColor(getResources().getColor(R.color.bar_pin_color));
        mRangebar.setRangeBarEnabled(false);
        mRangebar.setDrawTicks(false);
        mRangebar.setStartPinPressable(false);
        mRangebar.setIsStartPointBar(true);
        mRangebar.setPinRadius(0f);

        showTextViewAction(false);
    }

    public void setCurrentTab(TabBar currentTab) {
        // The tag is the only place the tab is stored. getCurrentTab returns null before this is
        // called, and throws ClassCastException if anything else sets the bar's tag through
        // getRangebar.
        mRangebar.setTag(currentTab);
    }

    public TabBar getCurrentTab() {
        return (TabBar) mRangebar.getTag();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the two views keep their space and the layout does not
     * shift when they appear.
     */
    public void showTextViewAction(boolean isShow) {
        if (isShow) {
            mTvValue.setVisibility(View.VISIBLE);
            mTvReset.setVisibility(View.VISIBLE);
        } else {
            mTvValue.setVisibility(View.INVISIBLE);
            mTvReset.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRangeChangeListener(boolean byUser, RangeBar rangeBar, int leftPinIndex,
                                      int rightPinIndex, String leftPinValue, String rightPinValue) {
        // Changes made in code update neither the label nor the listener.
        if (!byUser) {
            return;
        }
        // With no listener set, the label is not updated either. The right pin's text is parsed
        // with Float.valueOf, so "12.5" reaches the listener as 12.5f and a non-numeric value
        // throws NumberFormatException.
        if (mOnTabRangeBarListener != null) {
            mTvValue.setText(rightPinValue);
            mOnTabRangeBarListener.onRangebarChangeListener((TabBar) rangeBar.getTag(), Float.valueOf(rightPinValue));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reset button has this view as its click listener, so it is the only id handled
        // here.
        switch (v.getId()) {
            case R.id.tv_action_reset:
                if (mOnTabRangeBarListener != null) {
                    mOnTabRangeBarListener.onValueReset((TabBar) mRangebar.getTag());
                }
                break;
        }
    }

    public void setOnTabRangeBarListener(OnTabRangeBarListener onTabRangeBarListener) {
        mOnTabRangeBarListener = onTabRangeBarListener;
    }

    public RangeBar getRangebar() {
        return mRangebar;
    }

    public TextView getTvValue() {
        return mTvValue;
    }

    public View getLeftPointView() {
        return mLeftPointView;
    }

    public View getRightPointView() {
        return mRightPointView;
    }

    public interface OnTabRangeBarListener {
        void onRangebarChangeListener(TabBar tabBar, float value);

        void onValueReset(TabBar tabBar);
    }
}
