/*
 * An adjustment menu strip that lays its entries out in SCROLL mode and fills it with
 * AdjustSelectActionItemView entries.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;

public class AdjustSelectActionView extends EditSelectActionView {

    public AdjustSelectActionView(Context context) {
        super(context);
    }

    public AdjustSelectActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustSelectActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the base constructor, so it returns a constant rather than reading fields of
     * this class.
     */
    @Override
    protected BaseActionView.Mode onInitMode() {
        return Mode.SCROLL;
    }

    @Override
    protected BaseActionItemView onCreateEditActionItemView(Context context) {
        return new AdjustSelectActionItemView(context);
    }

}
