package com.dorvaren.violation.thirdparty.lib.wheelview;

/**
 * 滚轮当前项改变时的监听
 */
public interface OnWheelChangedListener {

    /**
     * 当前项改变时回调（拖动经过、惯性滚动经过或 setCurrentItem 时）
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
