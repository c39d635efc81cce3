/*
 * A full-screen overlay that acts as a dialog. It inflates a container holding a DialogCustomView
 * and a background view. show() attaches it to the hosting activity's window and dismiss()
 * detaches it. Callers set the message and buttons through getDialogview().
 */
package com.calmeren.cam360.pro2017.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmeren.camera2017.photoeditor.catface.R;

public class DialogCustom extends RelativeLayout implements View.OnClickListener {
    public Activity mActivity;
    private View mView;
    private DialogCustomView mDialogCustomView;
    private View mBackgroundView;

    public DialogCustom(Context context) {
        this(context, null);
    }

    public DialogCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The context must be an Activity, because show and dismiss need its window; any other
        // context throws ClassCastException here.
        mActivity = (Activity) context;

        mView = inflate(context, R.layout.dialog_custom_container, null);
        addView(mView);
        mDialogCustomView = (DialogCustomView) mView.findViewById(R.id.dialog_custom_view);
        mBackgroundView = mView.findViewById(R.id.background_view);
        mBackgroundView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

    }

    public DialogCustomView getDialogview() {
        return mDialogCustomView;
    }

    /**
     * show dialog
     */
    public void show() {
        // The decor view is the top of the window's hierarchy, so the overlay is drawn above the
        // activity content. Calling show twice without dismiss makes addView throw, because this
        // view already has a parent.
        ViewGroup parentView = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        parentView.addView(this);

    }

    /**
     * hide this dialog
     */
    public void dismiss() {
        ViewGroup parentView = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        parentView.removeView(this);

    }


}
