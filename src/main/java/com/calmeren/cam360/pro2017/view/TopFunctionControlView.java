/*
 * Hosts the top bar of camera function icons (album, frame ratio, camera switch and more) by
 * inflating a fixed layout into this LinearLayout and keeping references to its four ImageViews.
 * Each constructor runs initView, so those references are set before setBlackMode can be called.
 * setBlackMode then swaps every icon between its dark and normal drawable, taking the frame icon
 * from the given frame ratio.
 */
package com.calmeren.cam360.pro2017.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmeren.cam360.pro2017.camera.CameraUtils;
import com.calmeren.camera2017.photoeditor.catface.R;

public class TopFunctionControlView extends LinearLayout {

    private ImageView mImgOpenAlbum;
    private ImageView mImgFrame;
    private ImageView mImgSwitchCamera;
    private ImageView mImgMore;

    private View mView;

    private boolean mIsBlackMode;

    public TopFunctionControlView(Context context) {
        super(context);
        initView(context);
    }

    public TopFunctionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopFunctionControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated with no parent and then added as the single child, so this
        // LinearLayout only wraps it.
        mView = inflate(context, R.layout.top_function_control_view, null);
        addView(mView);

        mImgOpenAlbum = (ImageView) mView.findViewById(R.id.img_func_open_album);
        mImgFrame = (ImageView) mView.findViewById(R.id.img_func_frame_size);
        mImgSwitchCamera = (ImageView) mView.findViewById(R.id.img_func_switch_camera);
        mImgMore = (ImageView) mView.findViewById(R.id.img_func_more);
    }

    /**
     * Three icons always switch with the flag. The frame icon changes only when a ratio is given
     * and its resource for the chosen mode is non-zero, so otherwise the previous frame icon
     * stays.
     */
    public void setBlackMode(boolean isBlackMode, CameraUtils.FrameRatio currentRatio) {
        mIsBlackMode = isBlackMode;
        if (mView != null) {
            mImgOpenAlbum.setImageResource(mIsBlackMode ? R.drawable.ic_album_library_black : R.drawable.ic_album_library);
            mImgSwitchCamera.setImageResource(mIsBlackMode ? R.drawable.icon_func_switch_camera_black : R.drawable.icon_func_switch_camera);
            mImgMore.setImageResource(mIsBlackMode ? R.drawable.icon_func_more_black : R.drawable.icon_func_more);

            if (currentRatio != null) {
                int iconFrame = mIsBlackMode ? currentRatio.getIconResBlack() : currentRatio.getIconRes();
                if (iconFrame != 0) {
                    mImgFrame.setImageResource(iconFrame);
                }
            }
        }
    }
}
