/*
 * Popup base whose show helper first hides the soft keyboard if the input method is active, then
 * posts the caller's Runnable on the shared BaseActivity handler after 200 ms, so subclasses put
 * the real showAtLocation call inside that Runnable.
 */
package com.dorvaren.violation.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.dorvaren.violation.main.activity.BaseActivity;

public class BasePopupWindow extends PopupWindow {
    private Context mContext;

    public BasePopupWindow(Context context) {
        this.mContext = context;
    }

    public void showPopupWindow(View parent, Runnable runnable) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        }
        BaseActivity.handler.postDelayed(runnable, 200);
    }
}
