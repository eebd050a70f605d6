/*
 * License-class picker on BasePopupWindow2 with C1, C2 and motorcycle, where each entry uses the
 * same text as both its label and its value.
 */
package com.dorvaren.violation.index.dialog;

import android.app.Activity;

import com.dorvaren.violation.common.dialog.BasePopupWindow2;
import com.dorvaren.violation.common.model.BaseItem;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;

/**
 * 常规弹框
 */
public class CardTypePopupWindow extends BasePopupWindow2<BaseItem> {

	public CardTypePopupWindow(Activity activity, BaseItem item,
			PopupWindowRefreshUI refreshUI) {
		super(activity, refreshUI, item, BaseItem.class, "key", "value");
	}

	@Override
	public void refreshData() {
		// Appends the three classes to the inherited list, then refreshUI shows them.
		BaseItem data = new BaseItem("C1", "C1");
		list.add(data);
		data = new BaseItem("C2", "C2");
		list.add(data);
		data = new BaseItem("摩托车", "摩托车");
		list.add(data);

		refreshUI();
	}
	
}
