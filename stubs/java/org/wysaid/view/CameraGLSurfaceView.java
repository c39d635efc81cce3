// Stand-in for org.wysaid.view.CameraGLSurfaceView (android-gpuimage-plus, a GL camera preview
// with live filters). No GL renderer is started: the camera is a plain android.hardware.Camera,
// filter rules are kept but not rendered, and shots are bitmaps of the camera's sizes.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGENativeLibrary;

import java.util.Collections;
import java.util.List;

public class CameraGLSurfaceView extends GLSurfaceView {
    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    public interface OnCameraListener {
        void onCameraReady();
    }

    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected int mRecordWidth, mRecordHeight;
    protected String mFilterConfig;
    private boolean mIsCameraBackForward = true;
    private String mFlashMode;
    private OnCreateCallback mOnCreateCallback;
    private OnCameraListener mOnCameraListener;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    public boolean isCameraBackForward() {
        return mIsCameraBackForward;
    }

    public void presetCameraForward(boolean isBackForward) {
        mIsCameraBackForward = isBackForward;
    }

    public void presetRecordingSize(int width, int height) {
        mRecordWidth = width;
        mRecordHeight = height;
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        mOnCreateCallback = callback;
    }

    public void setOnCameraListener(OnCameraListener listener) {
        mOnCameraListener = listener;
    }

    /** The @blend textures are only needed to render rules, which this stand-in does not do. */
    public void setImageLoadCallback(CGENativeLibrary.LoadImageCallback callback) {
    }

    /** Kept, not rendered; null or "" means no filter. */
    public void setFilterWithConfig(String config) {
        mFilterConfig = config;
    }

    /** Opens the chosen camera unless it is open, then reports it ready. */
    public void resumePreview() {
        CameraInstance camera = cameraInstance();
        int facing = mIsCameraBackForward ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera.isCameraOpened() && camera.getFacing() == facing) return;
        boolean opened = camera.tryOpenCamera(facing);
        if (opened && mFlashMode != null) setFlashLightMode(mFlashMode);
        if (mOnCreateCallback != null) mOnCreateCallback.createOver(opened);
        if (opened && mOnCameraListener != null) mOnCameraListener.onCameraReady();
    }

    @Override
    public void onResume() {
        resumePreview();
    }

    @Override
    public void onPause() {
        cameraInstance().stopCamera();
    }

    public void release(ReleaseOKCallback callback) {
        cameraInstance().stopCamera();
        if (callback != null) callback.releaseOK();
    }

    public void switchCamera() {
        mIsCameraBackForward = !mIsCameraBackForward;
        cameraInstance().stopCamera();
        resumePreview();
    }

    /** Kept for later opens; true when the open camera took it. */
    public boolean setFlashLightMode(String mode) {
        mFlashMode = mode;
        Camera camera = cameraInstance().getCameraDevice();
        if (camera == null) return false;
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) return false;
        params.setFlashMode(mode);
        camera.setParameters(params);
        return true;
    }

    /** Focuses around (x, y), given as fractions of the view, then calls back from the camera. */
    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        Camera camera = cameraInstance().getCameraDevice();
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            int cx = (int) (x * 2000 - 1000), cy = (int) (y * 2000 - 1000);
            Rect r = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000), Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
            params.setFocusAreas(Collections.singletonList(new Camera.Area(r, 1000)));
            camera.setParameters(params);
        }
        camera.cancelAutoFocus();
        camera.autoFocus(callback);
    }

    /** The preview as it is now: a bitmap of the preview size, upright, sent to the main thread. */
    public void takeShot(final TakePictureCallback callback) {
        Camera camera = cameraInstance().getCameraDevice();
        final Bitmap bmp = camera == null ? null : upright(blank(camera.getParameters().getPreviewSize()), false);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.takePictureOK(bmp);
            }
        });
    }

    /**
     * A full-size photo from the camera, upright (mirrored for the front camera when asked), or
     * null. The rule is not rendered.
     */
    public void takePicture(final TakePictureCallback callback, Camera.ShutterCallback shutter, String rule,
                            float intensity, final boolean frontMirror) {
        final Camera camera = cameraInstance().getCameraDevice();
        if (camera == null) {
            callback.takePictureOK(null);
            return;
        }
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                // A camera with no sensor (Robolectric's) hands over no image data.
                if (bmp == null) bmp = blank(camera.getParameters().getPictureSize());
                camera.startPreview();
                callback.takePictureOK(upright(bmp, frontMirror && !mIsCameraBackForward));
            }
        });
    }

    private static Bitmap blank(Camera.Size size) {
        return Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
    }

    /** Turns the sensor's image by the camera's orientation so it stands upright. */
    private Bitmap upright(Bitmap bmp, boolean mirror) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == cameraInstance().getFacing()) break;
        }
        Matrix m = new Matrix();
        m.postRotate(info.orientation);
        if (mirror) m.postScale(-1, 1);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }
}
