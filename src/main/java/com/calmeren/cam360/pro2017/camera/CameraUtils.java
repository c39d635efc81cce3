/*
 * Groups the camera enums: preview frame shapes with their icons, flash modes, timer modes and
 * crop aspect ratios. Each enum carries an int that other code stores and maps back to a constant,
 * such as FrameRatio's id through getFrameType and the flash and timer values that
 * FlashLightHelper and TimerHelper read from preferences.
 */
package com.calmeren.cam360.pro2017.camera;

import com.calmeren.camera2017.photoeditor.catface.R;

/**
 * Camera Utils
 */
public final class CameraUtils {

    /**
     * Each constant holds an id, a width:height ratio, an icon, a black icon and the isMultiple
     * flag. Ids run 0 to 11 in declaration order, so as written they equal ordinal(). FREE uses
     * 0:0, which AnimationHelper treats as keeping the container's height.
     */
    public enum FrameRatio {
        FREE(0, 0,0, R.drawable.ic_frame_free, 0),
        RATIO_9_16(1, 9, 16, R.drawable.ic_frame_9_16, R.drawable.ic_frame_9_16_black),
        RATIO_1_1(2,1, 1, R.drawable.ic_frame_1_1, R.drawable.ic_frame_1_1_black),
        RATIO_3_4(3,3, 4, R.drawable.ic_frame_3_4, R.drawable.ic_frame_3_4_black),

        /**
         * The frames from here on reuse the 3:4 or 1:1 ratio and set isMultiple; the 3:4 ones have
         * no black icon, stored as 0, as does FREE.
         */
        FRAME_3_4_HORIZONTAL(4,3, 4, R.drawable.ic_frame_two_horizontal, 0,true),
        FRAME_3_4_VERTICAL(5,3, 4, R.drawable.ic_frame_two_vertical, 0,true),
        FRAME_3_4_SQUARE(6,3, 4, R.drawable.ic_frame_3_4_square_4, 0, true),
        FRAME_3_4_VERTICAL_4(7,3, 4, R.drawable.ic_frame_3_4_vertical_4, 0,true),

        FRAME_1_1_HORIZONTAL(8,1, 1, R.drawable.ic_frame_1_1_horizontal, R.drawable.ic_frame_1_1_horizontal_black, true),
        FRAME_1_1_VERTICAL(9,1, 1, R.drawable.ic_frame_1_1_vertical, R.drawable.ic_frame_1_1_vertical_black, true),
        FRAME_1_1_SQUARE(10, 1,1, R.drawable.ic_frame_1_1_square_4, R.drawable.ic_frame_1_1_square_4_black, true),
        FRAME_1_1_VERTICAL_4(11,1, 1, R.drawable.ic_frame_1_1_vertical_4, R.drawable.ic_frame_1_1_vertical_4_black,true)
        ;

        private int widthRatio;
        private int heightRatio;
        private int iconRes;
        private int iconResBlack;
        private boolean isMultiple;
        private int id;

        /**
         * Five-argument form that delegates with isMultiple set to false.
         */
        FrameRatio(int id, int widthRatio, int heightRatio, int iconRes, int iconResBlack) {
            this(id, widthRatio,heightRatio,iconRes,iconResBlack,false);
        }

        FrameRatio(int id, int widthRatio, int heightRatio, int iconRes, int iconResBlack, boolean isMultiple) {
            this.id = id;
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
            this.iconRes = iconRes;
            this.iconResBlack = iconResBlack;
            this.isMultiple = isMultiple;
        }

        public boolean isMultiple() {
            return isMultiple;
        }

        public int widthRatio() {
            return widthRatio;
        }

        public int heightRatio() {
            return heightRatio;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIconResBlack() {
            return iconResBlack;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan over values(); an id with no match, such as 12 or -1, returns null, so
         * callers must handle null.
         */
        public static FrameRatio getFrameType(int id) {
            FrameRatio frameRatio = null;
            for (FrameRatio ratio : FrameRatio.values()) {
                if (ratio.getId() == id) {
                    frameRatio = ratio;
                    break;
                }
            }
            return frameRatio;
        }
    }

    /**
     * value() returns the int kept in preferences under key_flash_mode; FlashLightHelper steps
     * through these in declaration order.
     */
    public enum FlashMode {
        AUTO(0),
        ON(1),
        OFF(2),
        TORCH(3);

        private int id;

        FlashMode(int id) {
            this.id = id;
        }

        public int value() {
            return id;
        }

    }

    /**
     * value() equals the number in each constant's name, with OFF as 0; TimerHelper cycles the
     * constants in declaration order.
     */
    public enum TimerMode {
        OFF(0),
        TIME_3_S(3),
        TIME_5_S(5),
        TIME_7_S(7);

        private int id;

        TimerMode(int id) {
            this.id = id;
        }

        public int value() {
            return id;
        }
    }

    /**
     * Aspect pair for cropping; RATIO_FREE carries 0:0.
     */
    public enum CropRatio {
        RATIO_FREE(0, 0),
        RATIO_1_1(1, 1),
        RATIO_3_4(3, 4),
        RATIO_9_16(9, 16);

        private int aspectX;
        private int aspectY;

        CropRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        public int aspectX() {
            return aspectX;
        }

        public int aspectY() {
            return aspectY;
        }
    }
}
