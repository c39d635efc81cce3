package com.calmeren.cam360.pro2017.view.effectview;

/**
 * One live filter from the effect config: icon URL, name, CGE rule and sort order. The rule in
 * configAfterTake (may be null) is added when a photo is taken.
 */
public class EffectItem {
    private int mId;
    private String mIcon;
    private String mName;
    private String mConfig;
    private int mSort;
    private String mConfigAfterTake;

    public EffectItem(int id, String icon, String name, String config, int sort) {
        this.mId = id;
        this.mIcon = icon;
        this.mName = name;
        this.mConfig = config;
        this.mSort = sort;
    }

    public int getId() {
        return mId;
    }

    public String getIcon() {
        return mIcon;
    }

    /**
     * The local file name of the icon: the last path segment of its URL.
     */
    public String getIconName() {
        return mIcon.substring(mIcon.lastIndexOf('/') + 1);
    }

    public String getName() {
        return mName;
    }

    public String getConfig() {
        return mConfig;
    }

    public int getSort() {
        return mSort;
    }

    public void setConfigAfterTake(String configAfterTake) {
        this.mConfigAfterTake = configAfterTake;
    }

    public String getConfigAfterTake() {
        return mConfigAfterTake;
    }

    @Override
    public String toString() {
        return "EffectItem{id=" + mId + ", name=" + mName + ", config=" + mConfig + "}";
    }
}
