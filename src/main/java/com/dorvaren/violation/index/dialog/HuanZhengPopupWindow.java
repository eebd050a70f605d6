/*
 * Picker for the reason for a license replacement, offering expiry renewal ("1") or damage/loss
 * replacement ("2") through BasePopupWindow2.
 */
package com.dorvaren.violation.index.dialog;

import android.app.Activity;

import com.dorvaren.violation.common.dialog.BasePopupWindow2;
import com.dorvaren.violation.common.model.BaseItem;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;

public class HuanZhengPopupWindow extends BasePopupWindow2<BaseItem> {

	public HuanZhengPopupWindow(Activity activity, BaseItem baseItem,
			PopupWindowRefreshUI refreshUI) {
		super(activity, refreshUI, baseItem, BaseItem.class, "key", "value");
	}

	@Override
	public void refreshData() {
		// Appends both options to the inherited list, then refreshUI shows them.
		BaseItem data = new BaseItem("期满换证", "1");
		list.add(data);
		data = new BaseItem("损毁换证/遗失补证", "2");
		list.add(data);

		refreshUI();
	}

}
