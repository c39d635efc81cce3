/*
 * A two-button message panel. It inflates a layout with a message text, left and right button
 * texts and a divider. Taps on either button become a call on that button's own listener, tagged
 * with which button was hit. setButtonClose reshapes the panel into one centred button by hiding
 * the right button and the divider.
 */
package com.calmeren.cam360.pro2017.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeren.camera2017.photoeditor.catface.R;

public class DialogCustomView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Passed to the listener so that one listener can serve both buttons and tell them apart.
	 */
	public enum ButtonType {LEFT, RIGHT}

	private View mView;

	private TextView mTvBtnLeft;
	private TextView mTvBtnRight;
	private TextView mTvMessage;
	private View mDivider;
	/**
	 * These use the nested OnClickListener declared below, which hides View.OnClickListener inside
	 * this class. Each stays null until its setter runs, and a tap on its button then does
	 * nothing.
	 */
	private OnClickListener mOnClickButtonLeft;
	private OnClickListener mOnClickButtonRight;

	public DialogCustomView(Context context) {
		this(context, null);
	}

	public DialogCustomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DialogCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		mView = inflate(context, R.layout.dialog_custom, null);
		addView(mView);
		mTvMessage = (TextView) mView.findViewById(R.id.tv_message);
		mTvBtnLeft = (TextView) mView.findViewById(R.id.tv_btn_left);
		mTvBtnRight = (TextView) mView.findViewById(R.id.tv_btn_right);
		mDivider = mView.findViewById(R.id.divider);
		mTvBtnLeft.setOnClickListener(this);
		mTvBtnRight.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id. Only the two button texts register this listener, so no other ids
		// arrive here.
		switch (view.getId()) {
			case R.id.tv_btn_left:
				if (mOnClickButtonLeft != null) {
					mOnClickButtonLeft.onClickedButton(ButtonType.LEFT);
				}
				break;
			case R.id.tv_btn_right:
				if (mOnClickButtonRight != null) {
					mOnClickButtonRight.onClickedButton(ButtonType.RIGHT);
				}
				break;
		}
	}

	public TextView getMessage() {
		return mTvMessage;
	}

	public void setMessage(int res) {
		mTvMessage.setText(res);
	}

	public void setMessage(String message) {
		mTvMessage.setText(message);
	}

	public void setButtonLeft(int resString, OnClickListener listener) {
		mTvBtnLeft.setText(resString);
		mOnClickButtonLeft = listener;
	}

	public void setButtonRight(int resString, OnClickListener listener) {
		mTvBtnRight.setText(resString);
		mOnClickButtonRight = listener;
	}

	/**
	 * Only the left button's listener is used for the single close button, so its taps report
	 * ButtonType.LEFT.
	 */
	public void setButtonClose(int resIdString, OnClickListener listener) {
		mTvBtnLeft.setText(resIdString);
		mTvBtnLeft.setBackgroundResource(R.drawable.bg_btn_dialog_center_selector);
		mOnClickButtonLeft = listener;
		mTvBtnRight.setVisibility(GONE);
		mDivider.setVisibility(GONE);
	}

	public interface OnClickListener {
		void onClickedButton(ButtonType buttonType);
	}
}
