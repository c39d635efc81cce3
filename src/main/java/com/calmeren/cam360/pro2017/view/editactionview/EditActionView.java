/*
 * The default menu strip. It uses FIT mode, which shares the width equally, and fills the strip
 * with EditActionItemView entries.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EditActionView extends BaseActionView implements View.OnClickListener {

    public EditActionView(Context context) {
        super(context);
    }

    public EditActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Mode onInitMode() {
        return Mode.FIT;
    }

    /**
     * Called once per item from setActionItems, so each entry gets a fresh view.
     */
    @Override
    protected BaseActionItemView onCreateEditActionItemView(Context context) {
        return new EditActionItemView(context);
    }
}
