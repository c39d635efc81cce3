package com.calmeren.cam360.pro2017;

import com.brarenor.app.util.SecurityUtil;
import com.cyriren.ads.BaseApplication;

/**
 * The app's Application. SecurityUtil loads the native library, so it is made only when first
 * asked for, never at start.
 */
public class Cam360Application extends BaseApplication {
    private SecurityUtil mSecurityUtil;

    public SecurityUtil getSecurityUtil() {
        if (mSecurityUtil == null) {
            mSecurityUtil = new SecurityUtil();
        }
        return mSecurityUtil;
    }
}
