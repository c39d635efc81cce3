/*
 * Base for one menu entry. The constructor inflates the layout that the subclass names and adds it
 * as the only child. Each setEditActionItem or notifyUpdateChange call passes that layout and the
 * stored item to the subclass's onBindView.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class BaseActionItemView extends RelativeLayout {

    private View mRootView;
    private EditActionItem mEditActionItem;
    public BaseActionItemView(Context context) {
        this(context, null);
    }

    public BaseActionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        // onInitLayoutRes runs inside the super constructor, before subclass field initialisers,
        // so it must return a constant.
        mRootView = inflate(context, onInitLayoutRes(), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        addView(mRootView, layoutParams);

    }

    protected abstract int onInitLayoutRes();

    public void setEditActionItem(EditActionItem item) {
        mEditActionItem = item;
        onBindView(mRootView, mEditActionItem);
    }

    protected abstract void onBindView(View rootView, EditActionItem actionItem);

    /**
     * Rebinds the stored item, so it needs a prior setEditActionItem call; without one, onBindView
     * receives null.
     */
    public void notifyUpdateChange() {
        onBindView(mRootView, mEditActionItem);
    }

    public EditActionItem getEditActionItem() {
        return mEditActionItem;
    }

}
