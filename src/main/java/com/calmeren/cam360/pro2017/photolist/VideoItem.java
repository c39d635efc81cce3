/*
 * ListItem that reports type VIDEO, which makes the media list show the video badge.
 */
package com.calmeren.cam360.pro2017.photolist;

public class VideoItem extends ListItem {

    @Override
    public Type getListItemType() {
        return Type.VIDEO;
    }

}
