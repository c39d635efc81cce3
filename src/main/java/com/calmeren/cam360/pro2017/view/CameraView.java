/*
 * Shows the live camera preview with overlays: a static or animated frame, a centered
 * capture-style view, a screen flash, a countdown or effect-name message, a focus marker and a
 * saving indicator. Filters are strings for the GL view, built from the current effect with one
 * "@blend screen" entry per texture-blend layer placed in front of it. Animated layers advance on
 * delayed runnables posted to one shared handler, which also runs the countdown and the hide
 * timers. That is why the reset paths clear the whole handler queue and also release the capture
 * lock.
 */
package com.calmeren.cam360.pro2017.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.camera.CameraUtils;
import com.calmeren.cam360.pro2017.data.item.FrameAnimateLayerItem;
import com.calmeren.cam360.pro2017.data.item.FrameAnimationItem;
import com.calmeren.cam360.pro2017.data.item.FrameItem;
import com.calmeren.cam360.pro2017.view.captureframe.CaptureFrame;
import com.calmeren.cam360.pro2017.view.effectview.EffectItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;

public class CameraView extends RelativeLayout implements Cam360CameraRecordGLSurfaceView.OnFocusingListener {

    /**
     * One queue for frame ticks, the photo countdown, message hiding and focus-icon hiding;
     * clearing it with a null token cancels all of them at once.
     */
    private final Handler mHandler = new Handler();

    private Cam360CameraRecordGLSurfaceView mCam360CameraRecordGLSurfaceView;

    private RelativeLayout mFrameCaptureStyle;
    private View mFrameFlashScreen;
    private LinearLayout mFrmSavingVideo;

    private FrameItem mFrameItem;
    private FrameLayout mFrmAnimateFrame;
    private ImageView mImgFrame;
    private ImageView mImgFocusingIcon;

    /**
     * Base effect config from the selected EffectItem, or null when no effect is chosen; blend
     * entries are added in front of it, never stored in it.
     */
    private String mConfigEffect;

    private SparseArray<String> mListBlendTexture = new SparseArray<>();

    private EffectItem mCurrentEffectItem;

    /**
     * Layer id mapped to the ImageView that shows that layer; the next map holds the frame index
     * each layer has reached.
     */
    private SparseArray<ImageView> mFrameAnimateViews = new SparseArray<>();
    private SparseIntArray mFrameAnimateCurrentPos = new SparseIntArray();
    /**
     * Seconds left in the photo countdown; it counts down to 0 and then the capture fires.
     */
    private int mTimeRemain;
    private TextView mTvMessage;

    private CaptureFrame mCaptureFrame;
    /**
     * A single runnable drives every texture-blend layer, so all of them advance together at one
     * speed.
     */
    private AnimateFrameBlendRunnable mAnimateFrameBlendRunnable;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.camera_view, null);
        addView(view);

        mFrameCaptureStyle = (RelativeLayout) view.findViewById(R.id.frm_capture_frame_style);

        mFrameFlashScreen = view.findViewById(R.id.frm_flash_screen);
        mFrameFlashScreen.setVisibility(GONE);

        mFrmSavingVideo = (LinearLayout) view.findViewById(R.id.frm_loading_save_video);
        mFrmSavingVideo.setVisibility(GONE);

        mFrmAnimateFrame = (FrameLayout) view.findViewById(R.id.frm_animate_frame);
        mImgFrame = (ImageView) view.findViewById(R.id.img_frame);
        mCam360CameraRecordGLSurfaceView = (Cam360CameraRecordGLSurfaceView) view.findViewById(R.id.camera_surface_view);
        mCam360CameraRecordGLSurfaceView.setOnFocusingListener(this);
        // The filter engine calls this to load images named in a config; blend entries carry file
        // paths, so the callback decodes them from disk.
        mCam360CameraRecordGLSurfaceView.setImageLoadCallback(mLoadImageCallback);

        mTvMessage = (TextView) view.findViewById(R.id.tv_message);
        mTvMessage.setVisibility(View.GONE);

        mImgFocusingIcon = (ImageView) view.findViewById(R.id.img_focusing_rect);
        mImgFocusingIcon.animate().x(getWidth() / 2).y(getHeight() / 2).setDuration(0).start();

    }

    /**
     * Resets every overlay and the blend filters, then chooses the frame kind: animated items
     * build layer views, static items with a link are sized to the frame ratio and loaded, and
     * null or link-less items leave the frame empty.
     */
    public void setFrameView(FrameItem item) {
        // Drops every pending callback on mHandler before the blend list is cleared, so an old
        // animation tick cannot put a stale blend entry back. This also cancels a running
        // countdown (so capture is unlocked again), the message hide and the focus icon hide.
        mHandler.removeCallbacksAndMessages(null);
        mIsCapturing = false;
        mFrmAnimateFrame.removeAllViews();
        mImgFrame.setImageBitmap(null);
        mListBlendTexture.clear();
        // The blend list was just cleared, so this reapplies only the base effect and removes the
        // textures of the previous frame.
        mCam360CameraRecordGLSurfaceView.setFilterWithConfig(mConfigEffect);

        mFrameItem = item;
        if (mFrameItem == null) {
            mImgFrame.setImageBitmap(null);
        } else {
            if (item instanceof FrameAnimationItem) {
                setFrameAnimation((FrameAnimationItem) item);
            } else {
                String path = item.getLink();
                Logger.d(this, "setFrameView", "path: " + path);
                if (!TextUtils.isEmpty(path)) {
                    int measuredWidth = getMeasuredWidth();
                    // Height comes from the width and the frame ratio, and the frame is centered
                    // vertically; for example width 1080 and ratio 0.75 give height 1440, and with
                    // a measured height of 1920 the top margin is 240. This relies on the view
                    // having been measured already.
                    int height = (int) (measuredWidth / item.getRatio());
                    int topMargin = (getMeasuredHeight() - height) / 2;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImgFrame.getLayoutParams();
                    params.height = height;
                    params.topMargin = topMargin;
                    mImgFrame.setLayoutParams(params);

                    // Glide loads asynchronously, so the sized ImageView is filled once the image
                    // arrives.
                    Glide.with(getContext()).load(path).into(mImgFrame);
                } else
                    mImgFrame.setImageBitmap(null);
            }
        }
    }

    /**
     * Returns null for an empty name or a missing file, and also when decoding fails; loadImageOK
     * takes no action.
     */
    private CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Bitmap bmp = null;
            if (!TextUtils.isEmpty(name)) {
                File file = new File(name);
                if (file.exists()) {
                    bmp = BitmapFactory.decodeFile(name);
                }
            }
            return bmp;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {

        }
    };

    /**
     * Decodes the frame first and does nothing when decoding gives null, so the view keeps its
     * previous image. Blend layers use only the path, which goes into the filter config; the
     * others show the decoded bitmap.
     */
    private void loadFrameImage(ImageView imageView, FrameAnimateLayerItem frameAnimateLayerItem, String path) {
        Bitmap myBitmap = BitmapFactory.decodeFile(path);
        if (myBitmap != null) {
            if (frameAnimateLayerItem.isTextureBlend()) {
                String configBlend = "@blend screen " + path + " " + frameAnimateLayerItem.getOpacityTexture();
                mListBlendTexture.put(frameAnimateLayerItem.getId(), configBlend);
                String config = getTotalConfigEffect();
                mCam360CameraRecordGLSurfaceView.setFilterWithConfig(config);

            } else {
                imageView.setImageBitmap(myBitmap);
            }
        }
    }

    /**
     * Starts from the base effect, or an empty string, and puts each blend entry in front in key
     * order, so the highest id ends up first. For example, base "E" with entries id1 "A" and id2
     * "B" gives "A E" and then "B A E".
     */
    private String getTotalConfigEffect() {
        String retConfig = "";
        if (!TextUtils.isEmpty(mConfigEffect)) {
            retConfig = mConfigEffect;
        }

        // Blend textures are prepended in front of the effect config
        for (int i = 0; i < mListBlendTexture.size(); i++) {
            retConfig = mListBlendTexture.valueAt(i) + " " + retConfig;
        }
        return retConfig;
    }


    /**
     * Rebuilds the animated frame from scratch: it drops the old layer views and indices, stops
     * the previous blend runnable, then creates one view per layer starting at index 0 and starts
     * the timers.
     */
    private void setFrameAnimation(final FrameAnimationItem item) {
        mFrmAnimateFrame.removeAllViews();
        int numberOfFrames = item.getNumberOfFrames();
        Logger.d(this, "setFrameAnimation", "frameCount: " + numberOfFrames);

        mFrameAnimateViews.clear();
        mFrameAnimateCurrentPos.clear();

        if (mAnimateFrameBlendRunnable != null) {
            mAnimateFrameBlendRunnable.clearAll();
            mAnimateFrameBlendRunnable = null;
        }
        int measuredWidth = getMeasuredWidth();
        int height = (int) (measuredWidth / item.getRatio());
        int topMargin = (getMeasuredHeight() - height) / 2;
        // The same params object, taken from mImgFrame and changed in place, is passed to every
        // layer view, so all layers share one size and offset.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImgFrame.getLayoutParams();
        params.height = height;
        params.topMargin = topMargin;

        for (int i = 0; i < numberOfFrames; i++) {
            FrameAnimateLayerItem frameAnimateLayerItem = item.getFrame(i);

            ImageView imageView = new ImageView(getContext());
            // Views and indices are keyed by layer id, so two layers with the same id leave only
            // the last one in the maps.
            mFrameAnimateViews.put(frameAnimateLayerItem.getId(), imageView);
            mFrmAnimateFrame.addView(imageView, params);
            mFrameAnimateCurrentPos.put(frameAnimateLayerItem.getId(), 0);
            item.setCurrentIndex(0);

            // Blend layers join the shared blend runnable. Every other layer shows frame 0 right
            // away and gets its own runnable, which first fires after that layer's speed.
            if (frameAnimateLayerItem.isTextureBlend()) {
                if (mAnimateFrameBlendRunnable == null) {
                    // The speed of the first blend layer found becomes the interval for all blend
                    // layers.
                    mAnimateFrameBlendRunnable = new AnimateFrameBlendRunnable(frameAnimateLayerItem.getSpeed());
                }
                mAnimateFrameBlendRunnable.putFrameLayerItem(frameAnimateLayerItem);
            } else {
                loadFrameImage(imageView, frameAnimateLayerItem, frameAnimateLayerItem.getPath(0));

                mHandler.postDelayed(new AnimateFrameRunnable(frameAnimateLayerItem), frameAnimateLayerItem.getSpeed());
            }

        }

        if (mAnimateFrameBlendRunnable != null) {
            // Posted with no delay. The first tick moves each blend layer from 0 to frame 1, so
            // frame 0 is only blended after a recycling layer wraps around, or when a recycling
            // layer has a single frame.
            mHandler.post(mAnimateFrameBlendRunnable);
        }

    }

    /**
     * Each tick advances every registered blend layer by one frame, rebuilds the whole filter once
     * and reposts itself only while at least one layer has moved.
     */
    private final class AnimateFrameBlendRunnable implements Runnable {

        private SparseArray<FrameAnimateLayerItem> mListFrameLayerItem = new SparseArray<>();
        private int speed;

        AnimateFrameBlendRunnable(int speed) {
            this.speed = speed;
        }

        public void putFrameLayerItem(FrameAnimateLayerItem item) {
            mListFrameLayerItem.put(item.getId(), item);
        }

        @Override
        public void run() {
            // Set when any layer advances or wraps; when it stays false the runnable stops
            // reposting.
            boolean isNext = false;
            for (int i = 0; i < mListFrameLayerItem.size(); i++) {
                FrameAnimateLayerItem frameAnimateLayerItem = mListFrameLayerItem.valueAt(i);
                String path = null;
                int pos = mFrameAnimateCurrentPos.get(frameAnimateLayerItem.getId(), 0);
                // For example, with 3 frames and recycling on, the indices go 1, 2, 0, 1, and so
                // on; without recycling they go 1, 2, and then the layer stays on frame 2.
                if (pos < frameAnimateLayerItem.getFrameCount() - 1) {
                    mFrameAnimateCurrentPos.put(frameAnimateLayerItem.getId(), pos + 1);
                    int currPos = mFrameAnimateCurrentPos.get(frameAnimateLayerItem.getId(), 0);
                    frameAnimateLayerItem.setCurrentPos(currPos);
                    path = frameAnimateLayerItem.getPath(currPos);
                    isNext = true;

                } else {
                    if (pos == frameAnimateLayerItem.getFrameCount() - 1) {
                        if (frameAnimateLayerItem.isRecycle()) {
                            mFrameAnimateCurrentPos.put(frameAnimateLayerItem.getId(), 0);
                            path = frameAnimateLayerItem.getPath(0);
                            frameAnimateLayerItem.setCurrentPos(0);
                            isNext = true;
                        }
                    }
                }
                // A finished layer that does not recycle gets no new path, so its last entry stays
                // in the blend list and keeps showing.
                if (!TextUtils.isEmpty(path)) {
                    String configBlend = "@blend screen " + path + " " + frameAnimateLayerItem.getOpacityTexture();
                    mListBlendTexture.put(frameAnimateLayerItem.getId(), configBlend);
                }
            }
            String config = getTotalConfigEffect();
            mCam360CameraRecordGLSurfaceView.setFilterWithConfig(config);
            if (isNext) {
                mHandler.postDelayed(this, speed);
            }
        }

        /**
         * Cancels pending ticks and forgets the layers; the blend entries in mListBlendTexture are
         * left as they are.
         */
        public void clearAll() {
            mHandler.removeCallbacks(this);
            mListFrameLayerItem.clear();
        }
    }

    /**
     * Per-layer timer for layers that are not blended: each advances at its own speed and draws
     * into the view mapped to its id.
     */
    private class AnimateFrameRunnable implements Runnable {

        private FrameAnimateLayerItem frameAnimateLayerItem;

        AnimateFrameRunnable(FrameAnimateLayerItem frameAnimateLayerItem) {
            this.frameAnimateLayerItem = frameAnimateLayerItem;
        }

        @Override
        public void run() {
            int pos = mFrameAnimateCurrentPos.get(frameAnimateLayerItem.getId(), 0);
            if (pos < frameAnimateLayerItem.getFrameCount() - 1) {
                mFrameAnimateCurrentPos.put(frameAnimateLayerItem.getId(), pos + 1);
                int currPos = mFrameAnimateCurrentPos.get(frameAnimateLayerItem.getId(), 0);
                frameAnimateLayerItem.setCurrentPos(currPos);
                String path = frameAnimateLayerItem.getPath(currPos);
                // If decoding fails the view keeps its old bitmap, but the timer still reposts, so
                // the sequence keeps going.
                loadFrameImage(mFrameAnimateViews.get(frameAnimateLayerItem.getId()), frameAnimateLayerItem, path);
                mHandler.postDelayed(this, frameAnimateLayerItem.getSpeed());

            } else {
                // On the last frame the timer wraps to 0 only for recycling layers; otherwise
                // nothing is reposted and the last image stays.
                if (pos == frameAnimateLayerItem.getFrameCount() - 1) {
                    if (frameAnimateLayerItem.isRecycle()) {
                        mFrameAnimateCurrentPos.put(frameAnimateLayerItem.getId(), 0);
                        int currPos = mFrameAnimateCurrentPos.get(frameAnimateLayerItem.getId(), 0);
                        String path = frameAnimateLayerItem.getPath(currPos);
                        frameAnimateLayerItem.setCurrentPos(currPos);
                        loadFrameImage(mFrameAnimateViews.get(frameAnimateLayerItem.getId()), frameAnimateLayerItem, path);
                        mHandler.postDelayed(this, frameAnimateLayerItem.getSpeed());
                    }
                }
            }

        }
    }

    /**
     * While mIsCapturing is set a second request is dropped. A non-zero timer shows a countdown
     * that ticks every second; for example, with 3 the message shows "3", "2", "1" and then the
     * flash and capture run after 3 seconds.
     */
    public synchronized void takePicture(final CameraGLSurfaceView.TakePictureCallback photoCallback, final Camera.ShutterCallback shutterCallback, final String effect, final float effectValue, final boolean isFrontMirror) {
        Logger.d(this, "takePicture", "mIsCapturing: " + mIsCapturing);
        if (mIsCapturing) {
            return;
        }
        CameraUtils.TimerMode timerMode = mCam360CameraRecordGLSurfaceView.getTimerMode();
        int timer = timerMode.value();
        Logger.d(this, "takePicture", "Timer: " + timer);
        mTimeRemain = timer;
        mIsCapturing = true;
        String effectMix = effect;
        // Blend entries are put in front of the given effect in the same order as
        // getTotalConfigEffect, so the photo matches the layered preview.
        for (int i = 0; i < mListBlendTexture.size(); i++) {
            effectMix = mListBlendTexture.valueAt(i) + " " + effectMix;
        }
        final String finalEffectMix = effectMix;
        if (mTimeRemain > 0) {
            mTvMessage.setVisibility(VISIBLE);
            mTvMessage.setText(String.valueOf(mTimeRemain));
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    mTimeRemain--;
                    mTvMessage.setText(String.valueOf(mTimeRemain));
                    if (mTimeRemain == 0) {
                        mTvMessage.setVisibility(GONE);
                        flashScreen();
                        mCam360CameraRecordGLSurfaceView.takePicture(photoCallback, shutterCallback, finalEffectMix, effectValue, isFrontMirror);
                        // The lock is released once the capture request has been handed to the GL
                        // view, not when the picture callback runs.
                        mIsCapturing = false;
                    } else {
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };

            mHandler.postDelayed(run, 1000);
        } else {
            mCam360CameraRecordGLSurfaceView.takePicture(photoCallback, shutterCallback, finalEffectMix, effectValue, isFrontMirror);
            mIsCapturing = false;
        }
    }


    /**
     * Captures with no countdown, no flash, no lock and no blend entries added.
     */
    public void takeShot(CameraGLSurfaceView.TakePictureCallback photoCallback) {
        mCam360CameraRecordGLSurfaceView.takeShot(photoCallback);
    }

    public Cam360CameraRecordGLSurfaceView getCameraSurfaceView() {
        return mCam360CameraRecordGLSurfaceView;
    }

    /**
     * Replaces only the base effect; a null item clears it. Blend layers stay on top, and the
     * effect name is shown briefly.
     */
    public void changeEffect(final EffectItem item) {
        Logger.i(this, "changeEffect", "" + (item != null ? item.toString() : "empty"));
        if (item == null) {
            mConfigEffect = null;
            mCurrentEffectItem = null;
        } else {
            mConfigEffect = item.getConfig();
            mCurrentEffectItem = item;
        }
        String config = getTotalConfigEffect();
        mCam360CameraRecordGLSurfaceView.setFilterWithConfig(config);
        // A null item passes an empty name: the message becomes visible with no text, and no hide
        // is scheduled.
        showText(item != null ? item.getName() : "");
    }

    /**
     * Cancels any pending hide first, so repeated calls restart the timing. For non-empty text the
     * hide runs 1.5 seconds after the zoom animation ends.
     */
    public void showText(String text) {
        mTvMessage.setText(text);
        mTvMessage.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mRunnableHideMessage);
        if (!TextUtils.isEmpty(text)) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHandler.postDelayed(mRunnableHideMessage, 1500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mTvMessage.setAnimation(anim);
            anim.start();
        }
    }

    private Runnable mRunnableHideMessage = new Runnable() {
        @Override
        public void run() {
            mTvMessage.clearAnimation();
            mTvMessage.setVisibility(GONE);
        }
    };

    /**
     * Centers the icon on the touch point; for example, a 100x100 icon at (500, 800) is placed at
     * (450, 750). It hides after 2 seconds unless focusing finishes first, and a new touch
     * restarts that timer.
     */
    @Override
    public void onFocusingAt(float x, float y) {
        int width = mImgFocusingIcon.getWidth();
        int height = mImgFocusingIcon.getHeight();
        mImgFocusingIcon.setVisibility(View.VISIBLE);
        mImgFocusingIcon.animate().x(x - width / 2).y(y - height / 2).setDuration(0).start();
        mHandler.removeCallbacks(mRunnableFocusingIcon);
        mHandler.postDelayed(mRunnableFocusingIcon, 2000);
    }

    @Override
    public void onFocusFinished(boolean isSuccess) {
        // Hides at once; the pending 2-second hide is still queued and only hides the icon again.
        mImgFocusingIcon.setVisibility(View.GONE);
    }

    private Runnable mRunnableFocusingIcon = new Runnable() {
        @Override
        public void run() {
            mImgFocusingIcon.clearAnimation();
            mImgFocusingIcon.setVisibility(GONE);
        }
    };

    /**
     * Always removes the previous capture frame first, then adds the new one, centered at its
     * expected size; null only clears.
     */
    public void showFrameCaptureStyle(CaptureFrame captureFrame) {
        if (captureFrame == null) {
            hideFrameCaptureStyle();
            mCaptureFrame = null;
        } else {
            hideFrameCaptureStyle();

            mCaptureFrame = captureFrame;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCaptureFrame.getExpectWidth(), mCaptureFrame.getExpectHeight());
            params.addRule(CENTER_IN_PARENT);
            mFrameCaptureStyle.addView(mCaptureFrame, params);
            mCaptureFrame.invalidate();
            Logger.d(this, "showFrameCaptureStyle", "addView: " + mCaptureFrame.getClass().getSimpleName() + ", expectWidth: " + mCaptureFrame.getExpectWidth() + ", expectHeight: " + mCaptureFrame.getExpectHeight());
        }
    }

    public void hideFrameCaptureStyle() {
        // Acts only when the frame is attached: its bitmaps are recycled before it is removed, and
        // the reference is then dropped.
        if (mCaptureFrame != null && mCaptureFrame.getParent() != null) {
            mCaptureFrame.recycleBitmaps();
            ViewGroup parent = (ViewGroup) mCaptureFrame.getParent();
            parent.removeView(mCaptureFrame);
            mCaptureFrame = null;
        }
    }

    /**
     * Fades the flash overlay in over 80 ms and out over 80 ms, one after the other, so it is
     * visible for about 160 ms.
     */
    public void flashScreen() {
        // animate
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mFrameFlashScreen, View.ALPHA, 0f, 1f);
        fadeIn.setDuration(80);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mFrameFlashScreen, View.ALPHA, 1f, 0f);
        fadeOut.setDuration(80);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, fadeOut);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFrameFlashScreen.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFrameFlashScreen.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void stopFrameAnimation() {
        // Clears every pending callback on mHandler, not only frame ticks; a cancelled countdown
        // unlocks capture.
        mHandler.removeCallbacksAndMessages(null);
        // Layer views and blend entries stay in place, so the frame freezes on its current images
        // until it is resumed.
        mIsCapturing = false;
    }

    /**
     * Rebuilds the animation from scratch, so every layer starts again at its first frame; static
     * frames need nothing.
     */
    public void resumeFrameAnimation() {
        if (mFrameItem instanceof FrameAnimationItem) {
            setFrameAnimation((FrameAnimationItem) mFrameItem);
        }
    }

    /**
     * Shows the saving overlay together with a short toast; hideSavingVideo only hides the
     * overlay.
     */
    public void showSavingVideo() {
        mFrmSavingVideo.setVisibility(VISIBLE);
        Toast.makeText(getContext(), R.string.msg_saving_video, Toast.LENGTH_SHORT).show();
    }

    public void hideSavingVideo() {
        mFrmSavingVideo.setVisibility(GONE);
    }

    /**
     * True from the start of takePicture until the capture request is issued, or until a handler
     * reset cancels the countdown.
     */
    private boolean mIsCapturing;
}
