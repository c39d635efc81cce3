/*
 * Extends a frame with an ordered list of animated layers, which is filled through addFrameLayer
 * and read back by index; currentIndex is only stored here for the caller.
 */
package com.calmeren.cam360.pro2017.data.item;

import java.util.ArrayList;
import java.util.List;

public class FrameAnimationItem extends FrameItem {

    private final List<FrameAnimateLayerItem> listFrames = new ArrayList<FrameAnimateLayerItem>();

    private int currentIndex;

    public FrameAnimationItem(int id, int categoryId, String link, String thumbnail, String proportion) {
        super(id, categoryId, link, thumbnail, proportion);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void addFrameLayer(FrameAnimateLayerItem item) {
        listFrames.add(item);
    }

    /**
     * Returns null instead of throwing when layerIndex falls outside the layers added so far.
     */
    public FrameAnimateLayerItem getFrame(int layerIndex) {
        if(layerIndex >=0 && layerIndex < listFrames.size()) {
            return listFrames.get(layerIndex);
        }
        return null;
    }

    public int getNumberOfFrames() {
        return listFrames.size();
    }

    /**
     * Keeps the slash, so a link ending "/x/y.zip" gives "/y.zip"; a link with no slash makes
     * substring(-1) throw.
     */
    public String getFileName() {
        int index = getLink().lastIndexOf('/');
        return getLink().substring(index);
    }
}
