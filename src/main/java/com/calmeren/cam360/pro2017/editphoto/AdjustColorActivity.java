/*
 * Lets the user balance a photo's colours along three axes (cyan-red, magenta-green and
 * yellow-blue), all stored in one AdjustActionThree. Each axis is an action item paired with a
 * TabBar of the same id, and selecting an item loads that axis's range, step, default and stored
 * value into the shared range bar. Moving or resetting the bar writes the value back, rebuilds the
 * colorbalance string from all three values and hands it to mImageSurfaceView. initContext must
 * run before onCreateListActionItem, which passes mAdjustActionColor to each TabBar.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustActionThree;
import com.calmeren.cam360.pro2017.view.TabBar;
import com.calmeren.cam360.pro2017.view.TabRangeBar;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.ColorEditSelectActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditSelectActionView;
import com.calmeren.cam360.pro2017.view.rangebar.RangeBar;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustColorActivity extends BaseActivityEditPhoto implements TabRangeBar.OnTabRangeBarListener {

    /**
     * The three %.2f slots take the cyan-red, magenta-green and yellow-blue values in that order,
     * each rounded to two decimals, so 0.256 prints as 0.26.
     */
    private static final String FUNC_COLOR = "@adjust colorbalance %.2f %.2f %.2f";

    private static final int ACTION_COLOR   = 1;
    /**
     * Action item ids equal tab ids (1 to 3), so this one field tracks both. Starting at
     * TAB_CYAN_RED makes the first selection deselect and then reselect that same item.
     */
    private int mSelectedActionId = TAB_CYAN_RED;

    private static final int TAB_CYAN_RED      = 1;
    private static final int TAB_MAGENTA_GREEN = 2;
    private static final int TAB_YELLOW_BLUE   = 3;

    private AdjustActionThree mAdjustActionColor;

    private ColorEditSelectActionItem mCyanRed;
    private ColorEditSelectActionItem mMagentaGreen;
    private ColorEditSelectActionItem mYellowBlue;

    @Override
    protected void initContext() {
        super.initContext();
        mAdjustActionColor = new AdjustActionThree(ACTION_COLOR, 0, FUNC_COLOR, 0, 0);
        //set value +-1 => +-100 percent
        mAdjustActionColor.setFirstBound(-1f, 1f, 0.01f, 0f);
        // All three axes get identical bounds, so switching tabs changes only the stored value
        // shown, not the slider scale.
        mAdjustActionColor.setSecondBound(-1f, 1f, 0.01f, 0f);
        mAdjustActionColor.setThirdBound(-1f, 1f, 0.01f, 0f);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        mTabRangeBar.setVisibility(View.VISIBLE);

        mTabRangeBar.setOnTabRangeBarListener(this);
        // The value and its reset are hidden by TabRangeBar until asked for.
        mTabRangeBar.showTextViewAction(true);
        //ẩn đi khi chưa có tab được chọn
        mTabRangeBar.getRangebar().setVisibility(View.INVISIBLE);

        //fake select
        onEditActionItemSelected(null, mCyanRed);
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView view, EditActionItem actionItem) {
        // Looks up the previously selected item by id and clears it before marking the new one.
        // The view argument is never read, which lets initLayout pass null.
        ColorEditSelectActionItem oldSelected = (ColorEditSelectActionItem) mActionView.getActionItem(mSelectedActionId);
        if(oldSelected != null) {
            oldSelected.setSelected(false);
        }
        ColorEditSelectActionItem newSelected = (ColorEditSelectActionItem) actionItem;
        // actionItem must be a non-null ColorEditSelectActionItem, otherwise the cast or this call
        // fails; initLayout therefore needs mCyanRed built already.
        newSelected.setSelected(true);
        mSelectedActionId = newSelected.getId();
        // Runs after both selection flags are updated, so the view refreshes with the final state.
        mActionView.notifyUpdateChange();
        //show rangebar for the item's tab
        tabSelected(newSelected.getTab());
    }


    @Override
    protected BaseActionView onCreateActionView(Context context) {
        return new EditSelectActionView(context);
    }

    @Override
    protected List<EditActionItem> onCreateListActionItem() {
        List<EditActionItem> listItem = new ArrayList<EditActionItem>();
        //color balance tabs
        TabBar tabCyanRed = new TabBar(TAB_CYAN_RED, getString(R.string.action_cyan_red),
                getResources().getColor(R.color.tab_cyan), getResources().getColor(R.color.tab_red), mAdjustActionColor);
        // All three TabBars share mAdjustActionColor; the tab id, not the action, decides which of
        // its three values a tab edits.
        TabBar tabMagentaGreen = new TabBar(TAB_MAGENTA_GREEN, getString(R.string.action_magenta_green),
                getResources().getColor(R.color.tab_magenta), getResources().getColor(R.color.tab_green), mAdjustActionColor);
        TabBar tabYellowBlue = new TabBar(TAB_YELLOW_BLUE, getString(R.string.action_yellow_blue),
                getResources().getColor(R.color.tab_yellow), getResources().getColor(R.color.tab_blue), mAdjustActionColor);

        // Each item takes the same id as its tab, which lets onEditActionItemSelected store
        // newSelected.getId() as mSelectedActionId.
        mCyanRed = new ColorEditSelectActionItem(TAB_CYAN_RED,
                getString(R.string.action_cyan_red), R.drawable.ic_action_cyan_red, R.drawable.ic_action_cyan_red);
        mMagentaGreen = new ColorEditSelectActionItem(TAB_MAGENTA_GREEN,
                getString(R.string.action_magenta_green), R.drawable.ic_action_magenta_green, R.drawable.ic_action_magenta_green);
        mYellowBlue = new ColorEditSelectActionItem(TAB_YELLOW_BLUE,
                getString(R.string.action_yellow_blue), R.drawable.ic_action_yellow_blue, R.drawable.ic_action_yellow_blue);
        //set tab for item
        mCyanRed.setTab(tabCyanRed);
        mMagentaGreen.setTab(tabMagentaGreen);
        mYellowBlue.setTab(tabYellowBlue);

        listItem.add(mCyanRed);
        listItem.add(mMagentaGreen);
        listItem.add(mYellowBlue);
        return listItem;
    }

    private String buildFunctionFilter() {
        // An axis left unset since its last reset uses its default. With defaults of 0 and only
        // cyan-red at 0.25, the result is "@adjust colorbalance 0.25 0.00 0.00".
        float cyanRed = mAdjustActionColor.isFirstSetValue() ? mAdjustActionColor.getFirstValue() : mAdjustActionColor.getFirstDefaultValue();
        float magentaGreen = mAdjustActionColor.isSecondSetValue() ? mAdjustActionColor.getSecondValue() : mAdjustActionColor.getSecondDefaultValue();
        float yellowBlue = mAdjustActionColor.isThirdSetValue() ? mAdjustActionColor.getThirdValue() : mAdjustActionColor.getThirdDefaultValue();

        //make color balance here
        String adjustStr = mAdjustActionColor.getFilterAdjust();
        Logger.d(this, "buildFunctionFilter", "adjustStr: " + adjustStr);
        // An empty or null template yields null, which both callers pass unchanged to
        // setFilterWithConfig.
        return !TextUtils.isEmpty(adjustStr) ? String.format(adjustStr, cyanRed, magentaGreen, yellowBlue) : null;
    }

    private void tabSelected(TabBar tabBar) {
        mTabRangeBar.setCurrentTab(tabBar);

        // Makes the slider visible again, since initLayout hides it until a tab is chosen.
        mTabRangeBar.getRangebar().setVisibility(View.VISIBLE);
        mTabRangeBar.getLeftPointView().setBackgroundColor(tabBar.getLeftColor());
        mTabRangeBar.getRightPointView().setBackgroundColor(tabBar.getRightColor());
        RangeBar rangeBar = mTabRangeBar.getRangebar();
        // All zeros remain if the tab id matches none of the three axes.
        float tickStart = 0, tickEnd = 0, intervalValue = 0, defaultValue = 0, endValue = 0;
        if(tabBar.getId() == TAB_CYAN_RED) {
            tickStart = mAdjustActionColor.getFirstMinValue();
            tickEnd = mAdjustActionColor.getFirstMaxValue();
            intervalValue = mAdjustActionColor.getFirstIntervalValue();
            defaultValue = mAdjustActionColor.getFirstDefaultValue();
            // endValue is the stored value, not the default, so returning to a tab restores its
            // slider to where it was left.
            endValue = mAdjustActionColor.getFirstValue();
        } else if(tabBar.getId() == TAB_MAGENTA_GREEN) {
            tickStart = mAdjustActionColor.getSecondMinValue();
            tickEnd = mAdjustActionColor.getSecondMaxValue();
            intervalValue = mAdjustActionColor.getSecondIntervalValue();
            defaultValue = mAdjustActionColor.getSecondDefaultValue();
            endValue = mAdjustActionColor.getSecondValue();
        } else if(tabBar.getId() == TAB_YELLOW_BLUE) {
            tickStart = mAdjustActionColor.getThirdMinValue();
            tickEnd = mAdjustActionColor.getThirdMaxValue();
            intervalValue = mAdjustActionColor.getThirdIntervalValue();
            defaultValue = mAdjustActionColor.getThirdDefaultValue();
            endValue = mAdjustActionColor.getThirdValue();
        }
        rangeBar.setTickStart(tickStart);
        rangeBar.setTickEnd(tickEnd);
        rangeBar.setTickInterval(intervalValue);
        rangeBar.setTickDefault(defaultValue);
        rangeBar.setTickEndValue(endValue);

        TextView tvValue = mTabRangeBar.getTvValue();
        // String.valueOf prints the raw float, such as 0.0 or 0.25, not the two-decimal form used
        // in the filter.
        tvValue.setText(String.valueOf(endValue));
    }

    @Override
    public void onValueReset(TabBar tabBar) {
        RangeBar rangeBar = mTabRangeBar.getRangebar();
        TextView tvValue = mTabRangeBar.getTvValue();
        // Returns the axis to its default and clears its set flag so buildFunctionFilter falls
        // back to the default. It then moves the slider and label to match before reapplying the
        // filter.
        if(tabBar.getId() == TAB_CYAN_RED) {
            mAdjustActionColor.setFirstValue(mAdjustActionColor.getFirstDefaultValue());
            mAdjustActionColor.setFirstIsSetValue(false);
            rangeBar.setTickEndValue(mAdjustActionColor.getFirstDefaultValue());
            tvValue.setText(String.valueOf(mAdjustActionColor.getFirstDefaultValue()));
        } else if(tabBar.getId() == TAB_MAGENTA_GREEN) {
            mAdjustActionColor.setSecondValue(mAdjustActionColor.getSecondDefaultValue());
            mAdjustActionColor.setSecondIsSetValue(false);
            rangeBar.setTickEndValue(mAdjustActionColor.getSecondDefaultValue());
            tvValue.setText(String.valueOf(mAdjustActionColor.getSecondDefaultValue()));
        } else if(tabBar.getId() == TAB_YELLOW_BLUE) {
            mAdjustActionColor.setThirdValue(mAdjustActionColor.getThirdDefaultValue());
            mAdjustActionColor.setThirdIsSetValue(false);
            rangeBar.setTickEndValue(mAdjustActionColor.getThirdDefaultValue());
            tvValue.setText(String.valueOf(mAdjustActionColor.getThirdDefaultValue()));
        }

        // The whole string is rebuilt, so the other two axes keep their current values.
        mImageSurfaceView.setFilterWithConfig(buildFunctionFilter());
    }

    @Override
    public void onRangebarChangeListener(TabBar tabBar, float value) {
        int tabId = tabBar.getId();
        // A value exactly equal to the default is recorded as unset. For example, dragging
        // magenta-green to 0.3 sets it and, with the others at 0, yields "@adjust colorbalance
        // 0.00 0.30 0.00"; dragging it back to 0 clears the flag again.
        if(tabId == TAB_CYAN_RED) {
            mAdjustActionColor.setFirstValue(value);
            mAdjustActionColor.setFirstIsSetValue(value == mAdjustActionColor.getFirstDefaultValue() ? false : true);
        } else if(tabId == TAB_MAGENTA_GREEN) {
            mAdjustActionColor.setSecondValue(value);
            mAdjustActionColor.setSecondIsSetValue(value == mAdjustActionColor.getSecondDefaultValue() ? false : true);
        } else if(tabId == TAB_YELLOW_BLUE) {
            mAdjustActionColor.setThirdValue(value);
            mAdjustActionColor.setThirdIsSetValue(value == mAdjustActionColor.getThirdDefaultValue() ? false : true);
        }
        String filterFunction = buildFunctionFilter();
        Logger.d(this, "onRangeChangeListener", "filer: " + filterFunction);
        // Each call to this listener reapplies the full filter to the preview.
        mImageSurfaceView.setFilterWithConfig(filterFunction);
    }
}
