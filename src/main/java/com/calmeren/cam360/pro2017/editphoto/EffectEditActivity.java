/*
 * Lists the effects parsed from the stored edit-effect config as action items and, when one is
 * picked, sets its config as the surface view's filter and marks it selected in the effect bar.
 * The config file is read once to decide whether a bar exists and again to build its items.
 */
package com.calmeren.cam360.pro2017.editphoto;

import android.content.Context;
import android.text.TextUtils;

import com.calmeren.cam360.pro2017.data.helper.HelperFrameTask;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionItemView;
import com.calmeren.cam360.pro2017.view.editactionview.BaseActionView;
import com.calmeren.cam360.pro2017.view.editactionview.EditActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EffectActionItem;
import com.calmeren.cam360.pro2017.view.editactionview.EffectActionView;
import com.calmeren.cam360.pro2017.view.effectview.EffectItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies one effect of the edit-effect config (stored by the camera screen). Done is the base
 * filter save.
 */
public class EffectEditActivity extends BaseActivityEditPhoto {

    @Override
    protected void initLayout() {
        super.initLayout();
        mTvTitleAction.setText(R.string.title_screen_edit_effect);
    }

    @Override
    protected BaseActionView onCreateActionView(Context context) {
        // No stored config yet: no effect bar.
        if (TextUtils.isEmpty(HelperFrameTask.getConfigEffectEditFromFile(this))) {
            return null;
        }
        return new EffectActionView(context);
    }

    @Override
    protected List<EditActionItem> onCreateListActionItem() {
        List<EditActionItem> actionItems = new ArrayList<>();
        // Each effect keeps its id, name, icon and filter config; the icon's file name is set
        // separately on the action item.
        for (EffectItem item : HelperFrameTask.getEffectItems(HelperFrameTask.getConfigEffectEditFromFile(this))) {
            EffectActionItem actionItem = new EffectActionItem(item.getId(), item.getName(), item.getIcon(), item.getConfig());
            actionItem.setFileName(item.getIconName());
            actionItems.add(actionItem);
        }
        return actionItems;
    }

    @Override
    public void onEditActionItemSelected(BaseActionItemView itemView, EditActionItem actionItem) {
        // The cast holds because onCreateListActionItem builds only EffectActionItems.
        EffectActionItem effectItem = (EffectActionItem) actionItem;
        mImageSurfaceView.setFilterWithConfig(effectItem.getConfig());
        ((EffectActionView) mActionView).setEffectItemViewSelected(effectItem);
    }
}
