/*
 * A menu item for an effect that holds a config string, an icon location string and a file name
 * instead of an icon resource.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

public class EffectActionItem extends EditActionItem {
    private String mConfig;
    private String mIcon;
    private  String mFileName;

    public EffectActionItem(int id, String title, String icon, String config) {
        // Passes 0 as the icon resource, because the effect view loads its image from the strings
        // instead.
        super(id, title, 0);
        this.mConfig = config;
        this.mIcon = icon;
    }

    public String getConfig() {
        return mConfig;
    }

    public void setConfig(String config) {
        this.mConfig = config;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    /**
     * Not set by the constructor. EffectActionItemView builds its local image path from this
     * value.
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }


    public String getFileName() {
        return mFileName;
    }
}
