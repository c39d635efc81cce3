/*
 * Fades each ViewPager page by setting its alpha to 1 minus its position, so the centred page (0)
 * is opaque and the page one to the right (1) is fully transparent.
 */
package com.calmeren.cam360.pro2017.photolist;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PhotoPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1 - position);
    }

}
