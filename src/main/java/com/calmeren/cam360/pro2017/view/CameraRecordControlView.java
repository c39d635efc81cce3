/*
 * A recording control bar with an elapsed-time label, a blinking status indicator and a start/stop
 * icon, which slides in and out like CameraControlView. One Handler drives three runnables that
 * reschedule themselves: a one-second timer, and a pair that post each other to blink the
 * indicator. startRecord starts both loops, and stopRecord removes all three callbacks and resets
 * the display, so the loops run only between those calls. Unlike the other bar, mIsUp starts
 * false, so show must run before hide has any effect.
 */
package com.calmeren.cam360.pro2017.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.camera2017.photoeditor.catface.R;

public class CameraRecordControlView extends LinearLayout {
    private static final int TIME_DELAY = 1000;
    private static final int TIME_DELAY_HIDE_STATUS = 800;
    private static final int TIME_DELAY_SHOW_STATUS = 200;

    private View mView;
    private ImageView mImgRecordStatus;
    private ImageView mImgRecordControl;
    private TextView mTvRecordTime;
    private int mRecordingTime;
    /**
     * new Handler() binds to the Looper of the thread that constructs the view, so every runnable
     * runs on that thread and may touch the views.
     */
    private final Handler mHandler = new Handler();
    private boolean mIsAnimating;
    private boolean mIsUp;
    //<editor-fold desc="Runnable Block">
    private Runnable mRunnableTime = new Runnable() {
        @Override
        public void run() {
            // Counts whole seconds and reposts itself, so the label updates about once a second
            // until stopRecord removes it.
            mRecordingTime++;
            mTvRecordTime.setText(getRecordTime(mRecordingTime));
            mHandler.postDelayed(this, TIME_DELAY);
        }
    };
    private Runnable mRunnableStatusHide = new Runnable() {
        @Override
        public void run() {
            // Hide and show post each other, so the indicator is visible for 800 ms and hidden for
            // 200 ms, a one-second blink cycle.
            mImgRecordStatus.setVisibility(INVISIBLE);
            mHandler.postDelayed(mRunnableStatusShow, TIME_DELAY_SHOW_STATUS);
        }
    };
    private Runnable mRunnableStatusShow = new Runnable() {
        @Override
        public void run() {
            mImgRecordStatus.setVisibility(VISIBLE);
            mHandler.postDelayed(mRunnableStatusHide, TIME_DELAY_HIDE_STATUS);
        }
    };
    //</editor-fold>

    //<editor-fold desc="Initialize Block">
    public CameraRecordControlView(Context context) {
        super(context);
        initView(context);
    }

    public CameraRecordControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraRecordControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mView = inflate(context, R.layout.video_control_view, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(mView, params);

        mImgRecordStatus = (ImageView) mView.findViewById(R.id.img_recording_status);
        mTvRecordTime = (TextView) mView.findViewById(R.id.tv_record_time);
        mImgRecordControl = (ImageView) mView.findViewById(R.id.img_control_record_stop);
    }
    //</editor-fold>

    public void startRecord() {
        // Clearing pending callbacks first stops a second startRecord from running two timer loops
        // that would count twice as fast.
        stopRecord();
        mImgRecordStatus.setVisibility(VISIBLE);
        mRecordingTime = 0;
        mTvRecordTime.setText(getRecordTime(mRecordingTime));
        mImgRecordControl.setImageResource(R.drawable.icon_control_video_stop);
        mHandler.postDelayed(mRunnableTime, TIME_DELAY);
        // The first tick and the first blink are delayed, so the label reads 00:00:00 for the
        // first second and the indicator stays visible for 800 ms.
        mHandler.postDelayed(mRunnableStatusHide, TIME_DELAY_HIDE_STATUS);
    }

    public void stopRecord() {
        mHandler.removeCallbacks(mRunnableTime);
        mHandler.removeCallbacks(mRunnableStatusHide);
        mHandler.removeCallbacks(mRunnableStatusShow);
        // Leaves the indicator visible even if a blink had hidden it, and shows zero time.
        // mRecordingTime itself is reset only by startRecord.
        mImgRecordStatus.setVisibility(VISIBLE);
        mTvRecordTime.setText(getRecordTime(0));
        mImgRecordControl.setImageResource(R.drawable.ic_control_video_start);
    }

    public void show() {
        if (mIsUp || mIsAnimating) return;

        setVisibility(VISIBLE);
        // Slides up from one view height below over 350 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
        objectAnimator.setDuration(350);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mIsUp = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
        Logger.d(this, "show", "start");
    }

    public void hide() {
        if (!mIsUp || mIsAnimating) return;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
        objectAnimator.setDuration(350);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mIsUp = false;
                clearAnimation();
                setVisibility(INVISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
        Logger.d(this, "hide", "start");
    }

    public boolean isUp() {
        return mIsUp;
    }

    //<editor-fold desc="Utils Block">
    private String getRecordTime(int second) {
        int minute = second / 60;
        int hour = minute / 60;
        int secondMod = second - minute * 60;
        return formatNumber(hour) + ":" + formatNumber(minute - hour * 60) + ":" + formatNumber(secondMod);
    }

    private String formatNumber(int value) {
        String formatValue;
        // Pads single digits with one zero, so 7 becomes "07". Values of 10 or more pass through
        // unchanged, so 100 hours prints as "100".
        if (value < 10) {
            formatValue = "0" + value;
        } else {
            formatValue = String.valueOf(value);
        }
        return formatValue;
    }
    //</editor-fold>
}
