/*
 * ListItem that reports type PHOTO; FolderPhotoLoader creates one for every non-video row.
 */
package com.calmeren.cam360.pro2017.photolist;

public class PhotoItem extends ListItem{

    @Override
    public Type getListItemType() {
        return Type.PHOTO;
    }
}
