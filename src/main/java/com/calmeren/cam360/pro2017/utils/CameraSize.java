package com.calmeren.cam360.pro2017.utils;

/**
 * A camera preview, picture or video size in pixels.
 */
public class CameraSize {
    private int width;
    private int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
