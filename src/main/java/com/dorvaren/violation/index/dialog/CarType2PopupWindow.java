/*
 * Picker for vehicle ownership, offering personal (key "1") or unit (key "2") entries through
 * BasePopupWindow2, with "key" and "value" passed as the field names.
 */
package com.dorvaren.violation.index.dialog;

import android.app.Activity;

import com.dorvaren.violation.common.dialog.BasePopupWindow2;
import com.dorvaren.violation.common.model.BaseItem;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;

public class CarType2PopupWindow extends BasePopupWindow2<BaseItem> {

	public CarType2PopupWindow(Activity activity, BaseItem baseItem,
			PopupWindowRefreshUI refreshUI) {
		super(activity, refreshUI, baseItem, BaseItem.class, "key", "value");
	}

	@Override
	public void refreshData() {
		// Appends both entries to the inherited list, then refreshUI shows them.
		BaseItem data = new BaseItem("个人车辆", "1");
		list.add(data);
		data = new BaseItem("单位车辆", "2");
		list.add(data);

		refreshUI();
	}

}
