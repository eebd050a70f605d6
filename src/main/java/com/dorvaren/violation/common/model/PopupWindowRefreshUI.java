/*
 * Three callbacks; refreshViewUI takes varargs, so each popup chooses what results it passes.
 */
package com.dorvaren.violation.common.model;

/**
 * 弹出窗口回调：选择结果、显示、关闭
 */
public interface PopupWindowRefreshUI {
    void refreshViewUI(Object... args);

    void onShowView();

    void onDismissView();
}
