// Stand-in for org.wysaid.camera.CameraInstance (android-gpuimage-plus): the one open
// android.hardware.Camera the camera views share.
package org.wysaid.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraInstance {
    private static CameraInstance sInstance;

    private Camera mCamera;
    private int mFacing;
    private String mFocusMode;

    public static synchronized CameraInstance getInstance() {
        if (sInstance == null) sInstance = new CameraInstance();
        return sInstance;
    }

    public Camera getCameraDevice() {
        return mCamera;
    }

    public boolean isCameraOpened() {
        return mCamera != null;
    }

    public int getFacing() {
        return mFacing;
    }

    /** Opens the first camera facing {@code facing} (Camera.CameraInfo.CAMERA_FACING_*) and starts its preview. */
    public boolean tryOpenCamera(int facing) {
        stopCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) continue;
            try {
                mCamera = Camera.open(id);
            } catch (RuntimeException e) {
                return false;
            }
            mFacing = facing;
            if (mFocusMode != null) setFocusMode(mFocusMode);
            mCamera.startPreview();
            return true;
        }
        return false;
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Kept for later opens; applied now when the open camera supports it. */
    public void setFocusMode(String mode) {
        mFocusMode = mode;
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(mode)) {
            params.setFocusMode(mode);
            mCamera.setParameters(params);
        }
    }

    /** Picks the supported picture size nearest to w x h, at least that big when isBigger. */
    public void setPictureSize(int width, int height, boolean isBigger) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size size = nearest(params.getSupportedPictureSizes(), width, height, isBigger);
        if (size != null) {
            params.setPictureSize(size.width, size.height);
            mCamera.setParameters(params);
        }
    }

    public void setPreferPreviewSize(int width, int height) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size size = nearest(params.getSupportedPreviewSizes(), width, height, false);
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
            mCamera.setParameters(params);
        }
    }

    private static Camera.Size nearest(List<Camera.Size> sizes, int width, int height, boolean isBigger) {
        Camera.Size best = null;
        if (sizes == null) return null;
        for (Camera.Size s : sizes) {
            boolean fits = isBigger ? s.width >= width && s.height >= height : s.width <= width && s.height <= height;
            if (!fits) continue;
            int area = s.width * s.height;
            if (best == null || (isBigger ? area < best.width * best.height : area > best.width * best.height)) best = s;
        }
        return best;
    }
}
