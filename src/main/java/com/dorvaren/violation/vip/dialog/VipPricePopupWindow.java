/*
 * Same shape as the car popup: a caller-supplied BaseItem list is handed to BasePopupWindow2 with
 * the "key" and "value" field names and copied in on refresh.
 */
package com.dorvaren.violation.vip.dialog;

import android.app.Activity;

import com.dorvaren.violation.common.dialog.BasePopupWindow2;
import com.dorvaren.violation.common.model.BaseItem;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;

import java.util.ArrayList;

public class VipPricePopupWindow extends BasePopupWindow2<BaseItem> {
    private ArrayList<BaseItem> datas;

    public VipPricePopupWindow(Activity context, ArrayList<BaseItem> datas, PopupWindowRefreshUI ui) {
        // The null argument and BaseItem.class go straight to the base constructor.
        super(context, ui, null, BaseItem.class,"key","value");
        this.datas = datas;
    }

    @Override
    public void refreshData() {
        // addAll appends, so repeated refreshes duplicate entries unless the base list is cleared
        // elsewhere.
        list.addAll(datas);
        refreshUI();
    }
}
