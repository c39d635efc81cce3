/*
 * Receives a chosen frame item, or null when the empty frame is tapped.
 */
package com.calmeren.cam360.pro2017.frame;

import com.calmeren.cam360.pro2017.data.item.FrameItem;

public interface OnFrameSelectedListener {
    void onFrameSelected(FrameItem frameItem);
}
