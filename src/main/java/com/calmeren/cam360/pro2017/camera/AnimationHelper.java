/*
 * Static view helpers for the camera screen. changeFrameRatio checks its arguments and works out a
 * target preview size from a FrameRatio. zoomIn plays a one-shot shrink-in effect on a view and
 * then hides it again.
 */
package com.calmeren.cam360.pro2017.camera;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;

public final class AnimationHelper {

    public static void changeFrameRatio(Activity activity, View previewContainer, CameraUtils.FrameRatio ratio) {
        // All three arguments are checked up front, so a null fails with IllegalArgumentException
        // before the container is measured.
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        if (previewContainer == null) {
            throw new IllegalArgumentException("view cannot be null");
        }
        if (ratio == null) {
            throw new IllegalArgumentException("ratio cannot be null");
        }
        int desiredHeight;
        int desiredWidth;

        int screenWidth = previewContainer.getWidth();
        int ratioWidth = ratio.widthRatio();
        int ratioHeight = ratio.heightRatio();
        desiredWidth = screenWidth;
        // For a 1080 px wide container and RATIO_9_16 this gives 1080 * 9 / 16 = 607, truncated.
        // FREE has heightRatio 0 and keeps the container's height. A container that is not yet
        // laid out has width 0.
        desiredHeight = ratioHeight != 0 ? desiredWidth * ratioWidth / ratioHeight : previewContainer.getHeight();
    }

    public static void zoomIn(final View view) {
        if (view == null) {
            throw new IllegalArgumentException("view cannot be null");
        }

        // The view is hidden while it jumps to 1.5x through a zero-length animation, so the
        // enlarged frame is not seen before the shrink starts.
        view.setVisibility(View.GONE);
        view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(0).start();

        view.setVisibility(View.VISIBLE);
        // After a 50 ms delay the view scales back to 1.0x over 200 ms; when that ends, a Handler
        // on the calling thread's looper hides it 1000 ms later, so the view shows for about 1.25
        // s in all.
        view.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(50).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }
}
