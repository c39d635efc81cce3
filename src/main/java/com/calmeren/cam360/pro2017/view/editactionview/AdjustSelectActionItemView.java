/*
 * An adjustment menu entry that binds like a selectable entry and also makes its subtitle line
 * visible.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdjustSelectActionItemView extends EditSelectActionItemView {


    public AdjustSelectActionItemView(Context context) {
        super(context);
    }

    public AdjustSelectActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustSelectActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view, EditActionItem actionItem) {
        // The parent bind must run first, because it looks up the subtitle view that showTitleSub
        // then shows.
        super.onBindView(view, actionItem);
        showTitleSub();
    }
}
