/*
 * Presents a row of tool buttons as an overlay added to the activity's decor view, placed just
 * below an anchor view with an arrow centered on it. Items are appended with addActionItem or
 * addSeparator; each action's view is kept in a map by action id for selection, title refresh and
 * lookup. show(anchor) positions the arrow and container from the anchor's screen bounds and fades
 * in, while dismiss fades out, detaches the overlay and notifies the dismiss listener.
 */
package com.calmeren.cam360.pro2017.view.toolview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

public class ToolView extends RelativeLayout implements View.OnClickListener {

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnActionItemClickListener {
        void onItemClick(ToolView toolView, ToolActionItemView view, int actionId);
    }

    private OnDismissListener mDismissListener;
    private OnActionItemClickListener mItemClickListener;
    private View mView;
    private View mBackgroundView;
    private RelativeLayout mLnrActionsContainer;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mActionItems;
    private ImageView mImgArrowUp;
    private Activity mActivity;
    /**
     * Set when the fade-in starts and cleared only once the fade-out has finished and the view is
     * removed.
     */
    private boolean isShowing;
    /**
     * Reset to false by each show and set true when an ACTION item is tapped.
     */
    private boolean mDidAction;
    private boolean mIsFullWidth;
    private List<ToolActionItem> mActionItemList = new ArrayList<>();
    // Action item views keyed by action id
    private SparseArray<ToolActionItemView> mActionItemView = new SparseArray<>();
    /**
     * Counts action items added so far; separators do not advance it, so a captured value equals
     * the item's index in mActionItemList.
     */
    private int mChildPos;
    private int mWidthItemView, mHeightItemView;

    public ToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ToolView(Context context) {
        this(context, null);
    }

    public ToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        // The context must be an Activity, because the overlay is later added to and removed from
        // its window's decor view.
        mActivity = (Activity) context;
        mView = inflate(context, R.layout.tool_view, null);
        addView(mView);

        mBackgroundView = mView.findViewById(R.id.background_view);
        mBackgroundView.setOnClickListener(this);

        mLnrActionsContainer = (RelativeLayout) mView.findViewById(R.id.lnr_actions_container);

        mHorizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.horizontal_container);

        mActionItems = (LinearLayout) mView.findViewById(R.id.action_items);

        mImgArrowUp = (ImageView) mView.findViewById(R.id.img_icon_arrow_up);
    }

    public ToolActionItem getActionItem(int pos) {
        return (pos < mActionItemList.size() && pos >= 0) ? mActionItemList.get(pos) : null;
    }

    public void addActionItem(ToolActionItem action) {
        mActionItemList.add(action);
        int iconRes = action.getIconRes();
        int titleRes = action.getTitleRes();

        final ToolActionItemView actionItemView = new ToolActionItemView(mActivity);

        // setItemSize only affects icons of items added after it, and only when both sizes are
        // positive; otherwise the layout's own icon size stays.
        if (mWidthItemView > 0 && mHeightItemView > 0) {
            ViewGroup.LayoutParams param = actionItemView.getIconView().getLayoutParams();
            param.width = mWidthItemView;
            param.height = mHeightItemView;

            actionItemView.getIconView().setLayoutParams(param);
        }

        // A resource id of zero or less means no icon, and the icon view is hidden so it takes no
        // space.
        if (iconRes > 0) {
            actionItemView.getIconView().setVisibility(View.VISIBLE);
            actionItemView.getIconView().setImageResource(iconRes);
        } else {
            actionItemView.getIconView().setVisibility(View.GONE);
        }

        // The title id is stored only when shown, so updateTitleLanguage later skips items without
        // a title.
        if (titleRes > 0) {
            actionItemView.getTitleView().setVisibility(View.VISIBLE);
            actionItemView.getTitleView().setText(titleRes);
            actionItemView.setTitleRes(titleRes);
        } else {
            actionItemView.getTitleView().setVisibility(View.GONE);
        }

        // Captured before mChildPos++ so the click handler can look the item up by its index; for
        // the third action added, pos is 2.
        final int pos = mChildPos;
        final int actionId = action.getId();

        // Only ACTION items get a click handler and become clickable; other types are shown but do
        // nothing when tapped.
        if (action.getType() == ToolActionItem.Type.ACTION) {
            actionItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null result for this index means the tap is ignored.
                    ToolActionItem actionItem = getActionItem(pos);

                    if (actionItem != null) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(ToolView.this, actionItemView, actionId);
                        }

                        if (actionItem.getType() == ToolActionItem.Type.ACTION) {
                            mDidAction = true;
                        }
                    }
                }
            });
            actionItemView.setFocusable(true);
            actionItemView.setClickable(true);
        }

        // In full-width mode each item gets centered gravity and a 40-pixel right margin;
        // otherwise it uses the row's default layout parameters.
        if (mIsFullWidth) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 40;
            layoutParams.gravity = Gravity.CENTER;
            mActionItems.addView(actionItemView, layoutParams);
        } else {
            mActionItems.addView(actionItemView);
        }
        // A later action with the same id replaces this entry, leaving only the newest view
        // reachable by id.
        mActionItemView.put(actionId, actionItemView);
        mChildPos++;
    }

    public void updateTitleLanguage() {
        for (int i = 0; i < mActionItemView.size(); i++) {
            ToolActionItemView itemView = mActionItemView.valueAt(i);
            if (itemView.getTitleRes() > 0) {
                // Setting the text again from the stored resource id picks up strings for the
                // current locale.
                itemView.getTitleView().setText(itemView.getTitleRes());
            }
        }
    }

    public void setActionSelected(int actionId, boolean selected) {
        ToolActionItemView view = mActionItemView.get(actionId);

        if (view != null) {
            // An unknown id changes nothing; otherwise the chosen icon is made fully opaque and
            // every other action icon is dimmed to alpha 0.3.
            view.getIconView().setAlpha(1.0f);

            for (int i = 0; i < mActionItemView.size(); i++) {
                if (actionId != mActionItemView.keyAt(i)) {
                    ToolActionItemView v = mActionItemView.valueAt(i);
                    v.getIconView().setAlpha(0.3f);
                }
            }
        }
    }

    /**
     * Add separator action view
     */
    public void addSeparator() {
        ImageView imageView = new ImageView(mActivity);
        imageView.setImageResource(R.drawable.ic_separator);
        imageView.setAdjustViewBounds(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Separators are not counted in mChildPos and get no map entry, so they never affect
        // action lookups or selection.
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        mActionItems.addView(imageView, layoutParams);
    }

    public void show(View anchor) {
        int yPos;
        int[] location = new int[2];
        mDidAction = false;


        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(
                location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        if (mIsFullWidth) {
            mHorizontalScrollView.setFillViewport(true);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mActionItems.getLayoutParams();
            mActionItems.setLayoutParams(p);
        }


        yPos = anchorRect.bottom;

        //Set up the top arrow
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImgArrowUp.getLayoutParams();
        // Centers the arrow on the anchor: an anchor from x=100 to x=300 has centerX 200, so a
        // 40-pixel-wide arrow gets left margin 180.
        param.leftMargin = anchorRect.centerX() - (mImgArrowUp.getWidth() / 2);
        mImgArrowUp.setLayoutParams(param);

        //Place the actions container below the anchor
        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) mLnrActionsContainer.getLayoutParams();
        // The container starts at the anchor's bottom edge, so it appears directly under the
        // anchor.
        paramsContainer.topMargin = yPos;

        mLnrActionsContainer.setLayoutParams(paramsContainer);


        // animate in
        show();
    }

    private void show() {
        final ViewGroup parentView = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        parentView.addView(this);

        // Fades alpha from 0 to 1 over 250 ms; isShowing is true as soon as the fade starts.
        Animator animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1);
        animator.setDuration(250);
        animator.start();
        isShowing = true;
    }


    public void dismiss() {
        final ViewGroup parentView = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();

        Animator animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0);
        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the fade-out to end so the animation stays visible; isShowing
                // stays true until then and the dismiss listener fires only after removal.
                parentView.removeView(ToolView.this);
                isShowing = false;
                if (mDismissListener != null) mDismissListener.onDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the background view is registered here, so any other id is ignored.
            case R.id.background_view:
                dismiss();
                break;
        }
    }

    public void setOnToolViewDismissListener(OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public ToolActionItemView getToolActionItemView(int actionId) {
        return mActionItemView.get(actionId);
    }

    public void setFullWidth(boolean isFullWidth) {
        this.mIsFullWidth = isFullWidth;
    }

    public void setItemSize(int w, int h) {
        this.mWidthItemView = w;
        this.mHeightItemView = h;
    }
}
