/*
 * Describes one animated layer as a run of numbered image files that share a base path and
 * extension, plus playback and blending settings kept for the caller. setCurrentPos picks a frame,
 * and getCurrentPath turns that position into a file name through getPath(int). When the layer
 * sits in the root folder, every position maps to the same single file.
 */
package com.calmeren.cam360.pro2017.data.item;

public class FrameAnimateLayerItem {
    private int id;

    private int frameCount;

    private String path;

    private String extension;

    private int speed;

    private boolean isRecycle;

    /**
     * Starts at 0, so getCurrentPath names frame 0000 until setCurrentPos is called.
     */
    private int currentPos;

    private boolean isInRootFolder;

    private boolean isTextureBlend;

    private int opacityTexture;

    public FrameAnimateLayerItem(int id, int frameCount, String path, String extension, int speed, boolean isRecycle) {
        this.id = id;
        this.frameCount = frameCount;
        this.path = path;
        this.extension = extension;
        this.speed = speed;
        this.isRecycle = isRecycle;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public String getPath() {
        return path;
    }

    /**
     * Pads pos to four digits by formatting with spaces and then turning them into zeros: path
     * "a/b", extension ".png" and pos 7 give "a/b_0007.png". Positions above 9999 get no padding,
     * and pos is ignored entirely in the root folder.
     */
    public String getPath(int pos) {
        return isInRootFolder ? (path + extension) : (path + "_" + String.format("%4d",pos).replace(' ', '0') + extension);
    }

    public String getCurrentPath() {
        return getPath(getCurrentPos());
    }

    public String getExtension() {
        return extension;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isRecycle() {
        return isRecycle;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public boolean isInRootFolder() {
        return isInRootFolder;
    }

    public void setInRootFolder(boolean inRootFolder) {
        isInRootFolder = inRootFolder;
    }

    public void setIsTextureBlend(boolean isTextureBlend) {
        this.isTextureBlend = isTextureBlend;
    }

    public boolean isTextureBlend() {
        return isTextureBlend;
    }

    public void setOpacityTexture(int opacityTexture) {
        this.opacityTexture = opacityTexture;
    }

    public int getOpacityTexture() {
        return opacityTexture;
    }

    public int getId() {
        return id;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
