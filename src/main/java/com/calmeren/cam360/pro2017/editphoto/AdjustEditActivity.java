/*
 * Drives the photo editor's Adjust screen. A menu of adjust actions comes from AdjustConfigUtils,
 * and the same list object holds every current value. Single-value actions bind one seek bar. The
 * level action opens a sub-menu of three tabs (dark, light, gramma) that share one tab range bar.
 * Every value change writes into the shared list, then rebuilds a single filter string from all
 * entries and hands it to the image surface. initLevelActionView must run before the first menu
 * item is selected, and the level sub-menu, once open, replaces the main menu until done, cancel
 * or back closes it.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustAction;
import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustActionItem;
import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustActionSingle;
import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustActionThree;
import com.calmeren.cam360.pro2017.editphoto.adjust.AdjustConfigUtils;
import com.calmeren.cam360.pro2017.view.TabBar;
import com.calmeren.cam360.pro2017.view.TabRangeBar;
import com.calmeren.cam360.pro2017.view.editactionview.AdjustSelectActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.AdjustSelectActionView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.ColorEditSelectActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionView;
import com.calmeren.cam360.pro2017.view.editactionview.LevelAdjustSelectActionView;
import com.calmeren.cam360.pro2017.view.rangebar.RangeBar;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustEditActivity extends BaseActivityEditPhoto implements RangeBar.OnRangeBarChangeListener,
        TabRangeBar.OnTabRangeBarListener {
    /**
     * Id of the highlighted single-value item in the main menu. It starts at 0 and changes only
     * when a single-value action is picked, never for the level action.
     */
    private int mActionItemSelected;
    /**
     * Id of the highlighted level item (1 to 3, not the 0 to 2 tab ids). Starting at dark lets the
     * first listener call unselect a known item before selecting dark.
     */
    private int mActionItemLevelSelected = ACTION_LEVEL_DARK;
    private static final int ACTION_LEVEL_DARK = 1;
    private static final int ACTION_LEVEL_LIGHT = 2;
    private static final int ACTION_LEVEL_GRAMMA = 3;
    private String mFunctionFilter;
    /**
     * Single-value action the seek bar is bound to. It stays null until one is shown, and the
     * reset button and drag handler check for that.
     */
    private AdjustAction mAdjustAction;
    private LevelAdjustSelectActionView mLevelActionView;
    private EditActionView mEditActionView;
    /**
     * Shared, mutable list of actions. Their current values are the only state buildFunctionFilter
     * reads, so every handler must write here before it rebuilds the filter.
     */
    private final List<AdjustAction> mListAdjustAction = AdjustConfigUtils.getListAdjustAction();

    @Override
    protected void initContext() {
        super.initContext();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // INVISIBLE rather than GONE, so the bar keeps its space until a single action is chosen.
        mLnrSeekbarAdjust.setVisibility(View.INVISIBLE);
        mTvTitleAction.setText(R.string.title_screen_adjust);

        // seekbar
        mSbAdjustValue.setOnRangeBarChangeListener(this);
        mSbAdjustValue.setBarColor(getResources().getColor(R.color.bar_connection_line));
        mSbAdjustValue.setConnectingLineColor(getResources().getColor(R.color.bar_pin_color));
        mSbAdjustValue.setTickColor(getResources().getColor(R.color.bar_pin_color));
        mSbAdjustValue.setPinColor(getResources().getColor(R.color.bar_pin_color));
        mSbAdjustValue.setSelectorColor(getResources().getColor(R.color.bar_pin_color));
        // Drawing and pin behaviour set up once here. showAdjustSeekbar later changes only the
        // range and the position.
        mSbAdjustValue.setRangeBarEnabled(false);
        mSbAdjustValue.setDrawTicks(false);
        mSbAdjustValue.setStartPinPressable(false);
        mSbAdjustValue.setIsStartPointBar(true);
        mSbAdjustValue.setPinRadius(0f);

        // Must come before the default selection below: if the first menu item were the level
        // action, showLevelAdjustBar would use mLevelActionView while it is still null.
        initLevelActionView();

        // select the first adjust action by default
        onEditActionItemSelected(null, mListActionItems.get(0));
    }

    /**
     * Builds the level sub-menu once, hidden. Its three items each carry a TabBar whose id (0, 1,
     * 2) tells tabSelected and the range-bar callbacks which value group of the level action to
     * use.
     */
    private void initLevelActionView() {
        mLevelActionView = new LevelAdjustSelectActionView(AdjustEditActivity.this);
        mLevelActionView.setVisibility(View.GONE);
        mLevelActionView.setOnEditActionItemSelectedListener(mActionItemLevelSelectedListener);
        ColorEditSelectActionItem actionDark = new ColorEditSelectActionItem(ACTION_LEVEL_DARK,
                getString(R.string.action_dark),
                R.drawable.ic_action_dark, R.drawable.ic_action_dark_pressed);
        ColorEditSelectActionItem actionLight = new ColorEditSelectActionItem(ACTION_LEVEL_LIGHT,
                getString(R.string.action_light),
                R.drawable.ic_action_light, R.drawable.ic_action_light_pressed);
        ColorEditSelectActionItem actionGramma = new ColorEditSelectActionItem(ACTION_LEVEL_GRAMMA,
                getString(R.string.action_gramma),
                R.drawable.ic_action_gramma,
                R.drawable.ic_action_gramma_pressed);

        // 4 is the id of the level adjust action
        AdjustAction adjustActionLevel = null;
        // adjustActionLevel stays null if no listed action has the ACTION_LEVEL id. All three tabs
        // share whichever object is found, so edits on any tab change the same action in
        // mListAdjustAction.
        for (AdjustAction adjustAction : mListAdjustAction) {
            if (adjustAction.getId() == AdjustConfigUtils.ACTION_LEVEL) {
                adjustActionLevel = adjustAction;
                break;
            }
        }

        // level tab: Dark
        TabBar tabBarDark = new TabBar(0, getString(R.string.action_dark), 0, 0, adjustActionLevel);
        // level tab: Light
        TabBar tabBarLight = new TabBar(1, getString(R.string.action_light), 0, 0, adjustActionLevel);
        // level tab: Gramma
        TabBar tabBarGramma = new TabBar(2, getString(R.string.action_gramma), 0, 0, adjustActionLevel);

        actionDark.setTab(tabBarDark);
        actionLight.setTab(tabBarLight);
        actionGramma.setTab(tabBarGramma);
        List<EditActionItem> actionItems = new ArrayList<>();
        actionItems.add(actionDark);
        actionItems.add(actionLight);
        actionItems.add(actionGramma);
        mLevelActionView.setActionItems(actionItems);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Added to the same container as the main menu. Visibility alone decides which menu the
        // user sees.
        mContainerMenuItems.addView(mLevelActionView, layoutParams);

        // Selects dark in advance, so the range bar is already set to the dark values when the
        // sub-menu first opens.
        mActionItemLevelSelectedListener.onEditActionItemSelected(null, actionDark);
    }

    /**
     * Moves the highlight in the level sub-menu: it unselects the old item, stores the new id,
     * redraws, then loads the item's tab into the range bar. A null lookup for the old id is
     * skipped.
     */
    private BaseActionView.OnEditActionItemSelectedListener mActionItemLevelSelectedListener = new BaseActionView.OnEditActionItemSelectedListener() {
        @Override
        public void onEditActionItemSelected(BaseActionItemView view, EditActionItem item) {
            ColorEditSelectActionItem currActionItem = (ColorEditSelectActionItem) mLevelActionView
                    .getActionItem(mActionItemLevelSelected);
            if (null != currActionItem) {
                currActionItem.setSelected(false);
            }

            mActionItemLevelSelected = item.getId();

            ColorEditSelectActionItem selectedItem = (ColorEditSelectActionItem) item;
            selectedItem.setSelected(true);

            mLevelActionView.notifyUpdateChange();

            // Points the shared range bar at this tab's value group. Without this the bar would
            // keep showing the previous tab's range and value.
            tabSelected(selectedItem.getTab());
        }
    };

    @Override
    public void onEditActionItemSelected(BaseActionItemView view, EditActionItem item) {
        AdjustActionItem selectedItem = (AdjustActionItem) item;
        AdjustAction adjustAction = selectedItem.getAdjustAction();

        if (adjustAction instanceof AdjustActionThree) {
            mLnrSeekbarAdjust.setVisibility(View.GONE);
            if (adjustAction.getId() == AdjustConfigUtils.ACTION_LEVEL) {
                showLevelAdjustBar();
            }

        } else {
            // Before the highlight moves, the old item's sub-text is set to its value if the user
            // changed it, or cleared if it is at default. The menu then shows a value badge on
            // each adjusted action.
            AdjustActionItem currActionItem = (AdjustActionItem) mEditActionView.getActionItem(mActionItemSelected);
            if (null != currActionItem) {
                currActionItem.setSelected(false);
                AdjustAction currAdjustAction = currActionItem.getAdjustAction();
                if (currAdjustAction instanceof AdjustActionSingle) {
                    AdjustActionSingle adjustActionSingle = (AdjustActionSingle) currAdjustAction;
                    AdjustSelectActionItemView itemView = (AdjustSelectActionItemView) mEditActionView
                            .getActionItemView(mActionItemSelected);
                    if (adjustActionSingle.isSetValue()) {
                        itemView.setSubText(String.valueOf(adjustActionSingle.getValue()));
                    } else {
                        itemView.setSubText(null);
                    }
                }
            }

            // The item id equals the action id (see onCreateListActionItem), so this id finds the
            // same item again on the next selection.
            mActionItemSelected = item.getId();
            selectedItem.setSelected(true);

            mEditActionView.notifyUpdateChange();

            showAdjustSeekbar((AdjustActionSingle) adjustAction);
        }
    }


    @Override
    protected BaseActionView onCreateActionView(Context context) {
        // Kept as a field, because onEditActionItemSelected needs the concrete view to fetch items
        // and item views by id.
        mEditActionView = new AdjustSelectActionView(context);
        return mEditActionView;
    }

    @Override
    protected List<EditActionItem> onCreateListActionItem() {
        // One item per action, in list order. The action id is used as the item id so the two can
        // be matched later.
        List<EditActionItem> listActionItem = new ArrayList<>();
        for (AdjustAction adjustAction : mListAdjustAction) {
            AdjustActionItem actionItem = new AdjustActionItem(adjustAction,
                    adjustAction.getId(),
                    getString(adjustAction.getTitleRes()), adjustAction.getIconRes(),
                    adjustAction.getIconResSelected());
            listActionItem.add(actionItem);
        }
        return listActionItem;
    }

    @Override
    public void onClick(View v) {
        // Reset restores only the seek bar's single action. It puts back the default, clears the
        // set flag so the menu badge is removed on the next selection, moves the pin, and
        // re-renders.
        if (v.getId() == R.id.tv_action_reset) {
            if (mAdjustAction != null && mAdjustAction.getType() == AdjustAction.Type.SINGLE) {
                AdjustActionSingle adjustActionSingle = (AdjustActionSingle) mAdjustAction;
                adjustActionSingle.setValue(adjustActionSingle.getDefaultValue());
                adjustActionSingle.setIsSetValue(false);

                mSbAdjustValue.setTickEndValue(adjustActionSingle.getDefaultValue());
                mTvAdjustValue.setText(String.valueOf(adjustActionSingle.getDefaultValue()));

                mImageSurfaceView.setFilterWithConfig(buildFunctionFilter());
            }
        } else if (v.getId() == R.id.ic_btn_cancel && mLevelActionView.getVisibility() == View.VISIBLE) {
            resetLevelAdjustBar();
            hideLevelAdjustBar();
        } else if (v.getId() == R.id.ic_btn_done && mLevelActionView.getVisibility() == View.VISIBLE) {
            hideLevelAdjustBar();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        // While the level sub-menu is open, back behaves like done: it closes the sub-menu and
        // keeps the values.
        if (mLevelActionView.getVisibility() == View.VISIBLE) {
            hideLevelAdjustBar();
        } else {
            super.onBackPressed();
        }
    }

    private String buildFunctionFilter() {
        String functionFilter = "";
        for (AdjustAction adjustAction : mListAdjustAction) {
            if (!TextUtils.isEmpty(adjustAction.getFilterAdjust())) {
                functionFilter += " @" + adjustAction.getFilterAdjust();
            }
        }
        return functionFilter;
    }

    private void showAdjustSeekbar(final AdjustActionSingle adjustAction) {
        if (mLnrSeekbarAdjust.getVisibility() != View.VISIBLE) {
            mLnrSeekbarAdjust.setVisibility(View.VISIBLE);
        }

        // Binds the reset button and the drag handler to this action before the bar is moved.
        mAdjustAction = adjustAction;
        mLnrSeekbarAdjust.setVisibility(View.VISIBLE);

        float startValue = adjustAction.getMinValue();
        float endValue = adjustAction.getMaxValue();
        float intervalValue = adjustAction.getIntervalValue();
        float defaultValue = adjustAction.getDefaultValue();
        float value = adjustAction.getValue();

        Logger.d(this, "showAdjustSeekbar", "min: " + startValue + ", max: " + endValue
                + ", interval: " + intervalValue + ", defaultValue: " + defaultValue + ", value: " + value);

        // The range is set before the pin value, so the value is placed within the new bounds. For
        // example, min -100, max 100, interval 1, default 0 and value 25 put the pin at 25 and
        // show "25.0", because String.valueOf formats a float.
        mSbAdjustValue.setTickStart(startValue);
        mSbAdjustValue.setTickEnd(endValue);
        mSbAdjustValue.setTickInterval(intervalValue);
        mSbAdjustValue.setTickDefault(defaultValue);
        mSbAdjustValue.setTickEndValue(value);

        mTvAdjustValue.setText(String.valueOf(value));
    }

    /**
     * Swaps in the level sub-menu and tab range bar, and hides the main menu and single seek bar.
     * The tab listener is attached only while the sub-menu is shown.
     */
    private void showLevelAdjustBar() {
        mTvTitleAction.setText(R.string.action_level);
        mLevelActionView.setVisibility(View.VISIBLE);
        mTabRangeBar.showTextViewAction(true);
        mTabRangeBar.setVisibility(View.VISIBLE);
        mTabRangeBar.setOnTabRangeBarListener(this);

        mLnrSeekbarAdjust.setVisibility(View.GONE);
        mActionView.setVisibility(View.GONE);
    }

    /**
     * Reverses showLevelAdjustBar and detaches the tab listener, so tab range bar events stop
     * reaching this activity.
     */
    private void hideLevelAdjustBar() {
        mTvTitleAction.setText(R.string.title_screen_adjust);
        mLevelActionView.setVisibility(View.GONE);
        mTabRangeBar.setVisibility(View.GONE);
        mTabRangeBar.setOnTabRangeBarListener(null);

        mLnrSeekbarAdjust.setVisibility(View.VISIBLE);
        mActionView.setVisibility(View.VISIBLE);

    }

    /**
     * Sets all three level values back to their defaults and clears their set flags.
     */
    private void resetLevelAdjustBar() {
        // The field mAdjustAction is not changed here.
        for (AdjustAction adjustAction : mListAdjustAction) {
            if (adjustAction instanceof AdjustActionThree
                    && adjustAction.getId() == AdjustConfigUtils.ACTION_LEVEL) {
                AdjustActionThree adjustActionLevel = (AdjustActionThree) adjustAction;
                adjustActionLevel.setFirstValue(adjustActionLevel.getFirstDefaultValue());
                adjustActionLevel.setSecondValue(adjustActionLevel.getSecondDefaultValue());
                adjustActionLevel.setThirdValue(adjustActionLevel.getThirdDefaultValue());

                adjustActionLevel.setFirstIsSetValue(false);
                adjustActionLevel.setSecondIsSetValue(false);
                adjustActionLevel.setThirdIsSetValue(false);
                break;
            }
        }

        // Reloads the visible tab, so its pin and text show the restored default before the image
        // is re-rendered.
        TabBar selectedTab = mTabRangeBar.getCurrentTab();
        if (null != selectedTab) {
            tabSelected(selectedTab);
        }

        mImageSurfaceView.setFilterWithConfig(buildFunctionFilter());
    }

    private void showRangeBar() {
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mLnrSeekbarAdjust, View.TRANSLATION_Y,
                new float[]{mLnrSeekbarAdjust.getHeight(), 0});
        showAnimator.setDuration(300);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mLnrSeekbarAdjust.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnimator.start();
    }

    private void hideRangeBar() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mLnrSeekbarAdjust, View.TRANSLATION_Y,
                new float[]{0, mLnrSeekbarAdjust.getHeight()});
        hideAnimator.setDuration(300);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mLnrSeekbarAdjust.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLnrSeekbarAdjust.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        hideAnimator.start();
    }

    // implement adjust single
    @Override
    public void onRangeChangeListener(boolean byUser, RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                      String leftPinValue, String rightPinValue) {
        // Only user drags are handled. Programmatic moves such as setTickEndValue in
        // showAdjustSeekbar or reset do not rebuild the filter here.
        if (byUser) {
            // The pin's text is parsed as a float. Text that is not a number would throw
            // NumberFormatException.
            float value = Float.valueOf(rightPinValue);
            if (mAdjustAction != null && mAdjustAction instanceof AdjustActionSingle) {
                AdjustActionSingle adjustActionSingle = (AdjustActionSingle) mAdjustAction;
                mTvAdjustValue.setText(rightPinValue);
                // The image is re-rendered only when the value really changes, which skips repeat
                // callbacks at the same tick.
                if (adjustActionSingle.getValue() != value) {
                    Logger.d(this, "onRangeChangeListener", "value : " + value);
                    adjustActionSingle.setValue(value);

                    // The set flag follows equality with the default. For example, with default 0,
                    // dragging to 25 sets it and dragging back to 0 clears it.
                    if (adjustActionSingle.getDefaultValue() == value) {
                        adjustActionSingle.setIsSetValue(false);
                    } else {
                        adjustActionSingle.setIsSetValue(true);
                    }

                    String filterFunction = buildFunctionFilter();
                    Logger.d(this, "onRangeChangeListener", "filer: " + filterFunction);
                    mImageSurfaceView.setFilterWithConfig(filterFunction);
                }
            }

        }
    }

    /**
     * Maps tab id 0, 1 or 2 to the first, second or third value group of the tab's three-value
     * action and loads it into the shared range bar. Any other id leaves all five numbers at 0.
     */
    private void tabSelected(TabBar tabBar) {

        // Records the tab first, so resetLevelAdjustBar and the tab bar's own callbacks can find
        // which group is shown.
        mTabRangeBar.setCurrentTab(tabBar);

        RangeBar rangeBar = mTabRangeBar.getRangebar();

        // config value level
        float startValue = 0;
        float endValue = 0;
        float intervalValue = 0;
        float defaultValue = 0;
        float value = 0;

        // Assumes the tab carries a non-null AdjustActionThree, as set up in initLevelActionView.
        AdjustActionThree adjustActionThree = (AdjustActionThree) tabBar.getAdjustAction();
        if (tabBar.getId() == 0) {
            // adjust dark
            startValue = adjustActionThree.getFirstMinValue();
            endValue = adjustActionThree.getFirstMaxValue();
            intervalValue = adjustActionThree.getFirstIntervalValue();
            defaultValue = adjustActionThree.getFirstDefaultValue();
            value = adjustActionThree.getFirstValue();
        } else if (tabBar.getId() == 1) {
            // adjust light
            startValue = adjustActionThree.getSecondMinValue();
            endValue = adjustActionThree.getSecondMaxValue();
            intervalValue = adjustActionThree.getSecondIntervalValue();
            defaultValue = adjustActionThree.getSecondDefaultValue();
            value = adjustActionThree.getSecondValue();
        } else if (tabBar.getId() == 2) {
            // adjust gramma
            startValue = adjustActionThree.getThirdMinValue();
            endValue = adjustActionThree.getThirdMaxValue();
            intervalValue = adjustActionThree.getThirdIntervalValue();
            defaultValue = adjustActionThree.getThirdDefaultValue();
            value = adjustActionThree.getThirdValue();
        }

        // As in showAdjustSeekbar, the bounds are set before the position, and the text repeats
        // the value as a float string.
        rangeBar.setTickStart(startValue);
        rangeBar.setTickEnd(endValue);
        rangeBar.setTickInterval(intervalValue);
        rangeBar.setTickDefault(defaultValue);
        rangeBar.setTickEndValue(value);
        TextView textValue = mTabRangeBar.getTvValue();
        textValue.setText(String.valueOf(value));
    }

    @Override
    public void onRangebarChangeListener(TabBar tabBar, float value) {
        // Tab range bar drag callback. It writes the value into the group that matches the tab id,
        // sets the flag when the value differs from that group's default, and re-renders. Tabs
        // whose action is not the level action are ignored.
        AdjustActionThree adjustActionThree = (AdjustActionThree) tabBar.getAdjustAction();
        int adjustActionId = adjustActionThree.getId();
        int tabBarId = tabBar.getId();
        if (adjustActionId == AdjustConfigUtils.ACTION_LEVEL) {
            if (tabBarId == 0) {
                // adjust dark
                adjustActionThree.setFirstValue(value);
                // The set flag is cleared when the value equals the default. For example, a
                // default of 1.0 and a value of 1.0 give false.
                adjustActionThree.setFirstIsSetValue(value == adjustActionThree.getFirstDefaultValue() ? false : true);
            } else if (tabBarId == 1) {
                // adjust light
                adjustActionThree.setSecondValue(value);
                adjustActionThree.setSecondIsSetValue(value == adjustActionThree.getSecondDefaultValue() ? false : true);
            } else if (tabBarId == 2) {
                // adjust gramma
                adjustActionThree.setThirdValue(value);
                adjustActionThree.setThirdIsSetValue(value == adjustActionThree.getThirdDefaultValue() ? false : true);
            }

            String filterFunction = buildFunctionFilter();
            Logger.d(this, "onRangeChangeListener", "filer: " + filterFunction);
            mImageSurfaceView.setFilterWithConfig(filterFunction);
        }
    }

    @Override
    public void onValueReset(TabBar tabBar) {
        // Resets only the shown tab's group. The other two level values keep their current
        // settings.
        AdjustActionThree adjustAction = (AdjustActionThree) tabBar.getAdjustAction();
        RangeBar rangeBar = mTabRangeBar.getRangebar();
        TextView tvValue = mTabRangeBar.getTvValue();

        if (tabBar.getId() == 0) {
            // adjust dark
            adjustAction.setFirstValue(adjustAction.getFirstDefaultValue());
            adjustAction.setFirstIsSetValue(false);

            // Moves the pin and the text to the default directly, because only the model value is
            // changed above.
            rangeBar.setTickEndValue(adjustAction.getFirstDefaultValue());
            tvValue.setText(String.valueOf(adjustAction.getFirstDefaultValue()));
        } else if (tabBar.getId() == 1) {
            // adjust light
            adjustAction.setSecondValue(adjustAction.getSecondDefaultValue());
            adjustAction.setSecondIsSetValue(false);

            rangeBar.setTickEndValue(adjustAction.getSecondDefaultValue());
            tvValue.setText(String.valueOf(adjustAction.getSecondDefaultValue()));
        } else if (tabBar.getId() == 2) {
            // adjust gramma
            adjustAction.setThirdValue(adjustAction.getThirdDefaultValue());
            adjustAction.setThirdIsSetValue(false);

            rangeBar.setTickEndValue(adjustAction.getThirdDefaultValue());
            tvValue.setText(String.valueOf(adjustAction.getThirdDefaultValue()));
        }

        // Re-renders from the full list, so the reset group now adds its default to the filter
        // string.
        mImageSurfaceView.setFilterWithConfig(buildFunctionFilter());
    }
}
