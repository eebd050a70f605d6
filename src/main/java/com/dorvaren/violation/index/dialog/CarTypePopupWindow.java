/*
 * Picker for vehicle type built on BasePopupWindow2, listing small, large, new-energy small and
 * new-energy large cars with the codes "02", "01", "52" and "51".
 */
package com.dorvaren.violation.index.dialog;

import android.app.Activity;

import com.dorvaren.violation.common.dialog.BasePopupWindow2;
import com.dorvaren.violation.common.model.BaseItem;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;

public class CarTypePopupWindow extends BasePopupWindow2<BaseItem> {
	
	public CarTypePopupWindow(Activity activity, BaseItem item, PopupWindowRefreshUI refreshUI) {
		super(activity, refreshUI, item, BaseItem.class, "key", "value");
	}
	
	@Override
	public void refreshData() {
		// Entries appear in the order added, so the small car shows first even though its code is
		// "02".
		BaseItem data = new BaseItem("小型汽车", "02");
		list.add(data);
		data = new BaseItem("大型汽车", "01");
		list.add(data);
		data = new BaseItem("新能源小型汽车", "52");
		list.add(data);
		data = new BaseItem("新能源大型汽车", "51");
		list.add(data);
		
		refreshUI();
	}
	
}
