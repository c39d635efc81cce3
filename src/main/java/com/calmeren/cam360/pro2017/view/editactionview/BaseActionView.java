/*
 * A horizontal menu strip built from a list of EditActionItem values. setActionItems asks the
 * subclass for one item view per entry, binds it, sizes it by the mode from onInitMode and adds it
 * to a row inside a horizontal scroll container. Taps come back through onClick and go to the
 * selection listener together with the entry's item. A parallel list of item views backs the id
 * lookups, enabling and notifyUpdateChange.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActionView extends RelativeLayout implements View.OnClickListener {

    private  LinearLayout mLnrActions;
    /**
     * FIT shares the row width equally among entries. SCROLL_WITH_MARGIN and SCROLL keep each
     * entry at its natural width in a scrollable row, and the former also adds 16 dp of side
     * padding per entry.
     */
    public enum Mode {
        FIT,
        SCROLL_WITH_MARGIN,
        SCROLL
    }

    private Mode mMode = Mode.FIT;

    private OnEditActionItemSelectedListener mOnEditActionItemSelectedListener;
    /**
     * Holds the item views in the same order as the row's children and is rebuilt on each
     * setActionItems call.
     */
    protected final List<BaseActionItemView> mListActionItemView = new ArrayList<BaseActionItemView>();

    private HorizontalScrollView mContainerActions;

    public BaseActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The mode is read before inflation. onInitMode runs before subclass constructors, so it
        // must not depend on their fields.
        mMode = onInitMode();
        initView(context);
    }

    public BaseActionView(Context context) {
        this(context, null);
    }

    public BaseActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(final Context context) {
        View rootView = inflate(context, R.layout.edit_action_view, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        mContainerActions = (HorizontalScrollView) rootView.findViewById(R.id.container_actions);
        mLnrActions = (LinearLayout) rootView.findViewById(R.id.lnr_actions);

    }

    protected abstract Mode onInitMode();

    public void setActionItems(List<EditActionItem> actionItems) {
        // Both null and an empty list are rejected with IllegalArgumentException.
        if (actionItems == null || actionItems.size() == 0) {
            throw new IllegalArgumentException("actionItem cannot be null");
        }
        int itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (mMode == Mode.FIT) {
            // width is distributed by weight
            itemWidth = 0;
            // fillViewport stretches the row to the scroll view's width so the weights have space
            // to divide; the scrolling modes turn it off.
            mContainerActions.setFillViewport(true);
        }else {
            mContainerActions.setFillViewport(false);
        }

        // Clears the row and the list together so the list keeps matching the displayed children.
        mLnrActions.removeAllViews();
        mListActionItemView.clear();
        // The cast needs FrameLayout.LayoutParams, which a direct child of a FrameLayout such as
        // HorizontalScrollView has.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLnrActions.getLayoutParams();
        if (mMode == Mode.FIT) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }else {
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        mLnrActions.setLayoutParams(params);
        // For example, in FIT mode with three items on a 900 px row, each item gets width 0 and
        // weight 1, so each receives 300 px. In SCROLL each item takes its content width and the
        // row may run past the screen.
        for (EditActionItem editActionItem : actionItems) {
            BaseActionItemView editActionItemView = onCreateEditActionItemView(getContext());
            editActionItemView.setEditActionItem(editActionItem);
            editActionItemView.setOnClickListener(this);
            mListActionItemView.add(editActionItemView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (mMode == Mode.FIT) {
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                layoutParams.weight = 1;
            }else if (mMode == Mode.SCROLL_WITH_MARGIN){
                int padding = (int) CommonMethod.convertDpToPixel(16, getContext());
                // EditActionItemView overrides getRootView to return its inner LinearLayout, so
                // for those entries the padding lands there. Top and bottom padding are kept.
                editActionItemView.getRootView().setPadding(padding,editActionItemView.getRootView().getPaddingTop(),padding,editActionItemView.getRootView().getPaddingBottom());

            }
            editActionItemView.setLayoutParams(layoutParams);
            mLnrActions.addView(editActionItemView);
        }

    }

    protected abstract BaseActionItemView onCreateEditActionItemView(Context context);

    public void notifyUpdateChange() {
        for (BaseActionItemView childView : mListActionItemView) {
            childView.notifyUpdateChange();
        }
    }

    @Override
    public void onClick(View view) {
        // Only entries created in setActionItems register this listener, so the cast holds.
        BaseActionItemView editActionItemView = (BaseActionItemView) view;
        if (editActionItemView != null && mOnEditActionItemSelectedListener != null) {
            mOnEditActionItemSelectedListener.onEditActionItemSelected(editActionItemView, editActionItemView.getEditActionItem());
        }
    }

    public void setOnEditActionItemSelectedListener(OnEditActionItemSelectedListener onEditActionItemSelectedListener) {
        mOnEditActionItemSelectedListener = onEditActionItemSelectedListener;
    }

    public interface OnEditActionItemSelectedListener {
        void onEditActionItemSelected(BaseActionItemView view, EditActionItem editActionItem);
    }

    /**
     * Takes effect at the next setActionItems call, which is the only place the mode is read.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Linear search that returns the first item with this id, or null when none matches or no
     * items are set.
     */
    public EditActionItem getActionItem(int id) {
        for (BaseActionItemView childView : mListActionItemView) {
            if (childView.getEditActionItem().getId() == id) {
                return childView.getEditActionItem();
            }

        }
        return null;
    }

    public BaseActionItemView getActionItemView(int id) {
        for (BaseActionItemView childView : mListActionItemView) {
            if (childView.getEditActionItem().getId() == id) {
                return childView;
            }

        }
        return null;
    }

    public void setActionItemEnable(int id, boolean enable) {
        BaseActionItemView childView = getActionItemView(id);
        if (childView != null) {
            childView.setEnabled(enable);
            // A disabled entry stays drawn at 30 percent opacity and delivers no clicks. An
            // unknown id is ignored.
            childView.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    public HorizontalScrollView getContainerActions() {
        return mContainerActions;
    }
}
