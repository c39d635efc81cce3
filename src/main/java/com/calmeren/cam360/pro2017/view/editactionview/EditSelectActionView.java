/*
 * A FIT-mode menu strip whose entries are EditSelectActionItemView, so each one shows its item's
 * selected state.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;

public class EditSelectActionView extends EditActionView {

    public EditSelectActionView(Context context) {
        super(context);
    }

    public EditSelectActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSelectActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Replaces the parent's factory; the mode and layout still come from EditActionView.
     */
    @Override
    protected BaseActionItemView onCreateEditActionItemView(Context context) {
        return new EditSelectActionItemView(context);
    }

}
