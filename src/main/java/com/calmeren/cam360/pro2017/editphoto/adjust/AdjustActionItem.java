/*
 * Wraps an AdjustAction in a selectable list item. It passes the id, title and icons to
 * EditSelectActionItem and keeps the action for getAdjustAction.
 */
package com.calmeren.cam360.pro2017.editphoto.adjust;

import com.calmeren.cam360.pro2017.view.editactionview.EditSelectActionItem;

public class AdjustActionItem extends EditSelectActionItem {

	private AdjustAction mAdjustAction;

	public AdjustActionItem(AdjustAction adjustAction, int id, String title,
			int iconResUnselected, int iconResSelected) {
		super(id, title, iconResUnselected, iconResSelected);
		mAdjustAction = adjustAction;
	}

	public AdjustAction getAdjustAction() {
		return mAdjustAction;
	}
}
