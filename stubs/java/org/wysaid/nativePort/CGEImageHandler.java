// Stand-in for org.wysaid.nativePort.CGEImageHandler (android-gpuimage-plus): keeps the rotation
// and flip that ImageGLSurfaceView draws its bitmap with.
package org.wysaid.nativePort;

public class CGEImageHandler {
    private float mRotation;
    // GL's y axis runs up, so the image stands upright at flip scale (1, -1).
    private float mFlipX = 1f, mFlipY = -1f;

    public void setDrawerRotation(float rad) {
        mRotation = rad;
    }

    public void setDrawerFlipScale(float x, float y) {
        mFlipX = x;
        mFlipY = y;
    }

    public float getRotation() {
        return mRotation;
    }

    public float getFlipX() {
        return mFlipX;
    }

    public float getFlipY() {
        return mFlipY;
    }

    /** Back to the unfiltered image; filters are never rendered here, so the image already is. */
    public void revertImage() {
    }
}
