/*
 * A selectable edit action item that also carries a camera crop ratio, fixed in the constructor,
 * so whoever handles the item can read which ratio it stands for.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import com.calmeren.cam360.pro2017.camera.CameraUtils;

public class RatioCropActionItem extends EditSelectActionItem {

    private CameraUtils.CropRatio cropRatio;

    public RatioCropActionItem(int id, String title, int iconResUnSelect, int iconResSelected, CameraUtils.CropRatio cropRatio) {
        super(id, title, iconResUnSelect, iconResSelected);
        this.cropRatio = cropRatio;
    }

    public CameraUtils.CropRatio getCropRatio() {
        return cropRatio;
    }
}
