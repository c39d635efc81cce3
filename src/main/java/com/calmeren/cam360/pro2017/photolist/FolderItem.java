/*
 * Groups ListItems under a bucket id and name, and itself counts as a ListItem of type FOLDER.
 * Folders sort by name, and the first added item supplies the thumbnail.
 */
package com.calmeren.cam360.pro2017.photolist;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FolderItem extends ListItem implements Comparable<FolderItem> {


    public FolderItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addItem(ListItem item) {
        listItems.add(item);
    }

    public void removeItem(ListItem item) {
        listItems.remove(item);
    }

    public List<ListItem> getListItems() {
        return listItems;
    }

    public String getItemCount() {
        // The count is returned as a String so it can go straight into a TextView.
        return String.valueOf(listItems.size());
    }

    public void clearListItems() {
        listItems.clear();
    }

    @Override
    public int compareTo(@NonNull FolderItem o) {
        // A folder with a null name sorts before the other folder; otherwise names compare with
        // String.compareTo, which is case-sensitive.
        return o == null ? 1 :
                getName() == null ? -1 : getName().compareTo(o.getName());
    }

    public String getThumbnail() {
        // An empty folder has a null thumbnail. In FolderPhotoLoader the first item is the
        // bucket's row with the latest date taken.
        return !listItems.isEmpty() ? listItems.get(0).getData() : null;
    }

    @Override
    public Type getListItemType() {
        return Type.FOLDER;
    }

    private int id;
    private String name;
    private List<ListItem> listItems = new ArrayList<>();
}
