/*
 * Reuses AdjustSelectActionView unchanged except that onInitMode picks Mode.FIT, with the
 * constructors forwarding so the view can be built in code or inflated from XML.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;

public class LevelAdjustSelectActionView extends AdjustSelectActionView {
    public LevelAdjustSelectActionView(Context context) {
        super(context);
    }

    public LevelAdjustSelectActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelAdjustSelectActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Mode onInitMode() {
        return Mode.FIT;
    }
}
