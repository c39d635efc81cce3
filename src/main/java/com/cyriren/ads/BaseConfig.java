package com.cyriren.ads;

/**
 * The ads config served as JSON (read with Gson). Every part has a default, so a config with parts
 * missing, or none at all, still gives Popup all it reads.
 */
public class BaseConfig {
    private Key key = new Key();
    private AdsNetwork ads_network_new = new AdsNetwork();
    private ConfigAds config_ads = new ConfigAds();

    public Key getKey() {
        return key;
    }

    public AdsNetwork getAds_network_new() {
        return ads_network_new;
    }

    public ConfigAds getConfig_ads() {
        return config_ads;
    }

    public static class Key {
        private Admob admob = new Admob();
        private Facebook facebook = new Facebook();

        public Admob getAdmob() {
            return admob;
        }

        public Facebook getFacebook() {
            return facebook;
        }
    }

    public static class Admob {
        private String appid = "YOUR_ADMOB_APP_ID";
        private String popup = "YOUR_ADMOB_POPUP_ID";

        public String getAppid() {
            return appid;
        }

        public String getPopup() {
            return popup;
        }
    }

    public static class Facebook {
        private String popup = "YOUR_FACEBOOK_POPUP_ID";

        public String getPopup() {
            return popup;
        }
    }

    /**
     * "admob" picks AdMob, anything else Facebook.
     */
    public static class AdsNetwork {
        private String popup = "admob";

        public String getPopup() {
            return popup;
        }
    }

    /**
     * Times in seconds.
     */
    public static class ConfigAds {
        private long time_start_show_popup = 30;
        private long offset_time_show_popup = 60;
        private long time_hidden_to_click_popup = 300;

        public long getTime_start_show_popup() {
            return time_start_show_popup;
        }

        public long getOffset_time_show_popup() {
            return offset_time_show_popup;
        }

        public long getTime_hidden_to_click_popup() {
            return time_hidden_to_click_popup;
        }
    }
}
