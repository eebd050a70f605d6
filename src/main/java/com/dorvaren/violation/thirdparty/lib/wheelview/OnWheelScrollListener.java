package com.dorvaren.violation.thirdparty.lib.wheelview;

/**
 * 滚轮滚动开始、结束的监听
 */
public interface OnWheelScrollListener {

    /**
     * 手指开始拖动时回调
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动停下并对齐到某一项后回调
     */
    void onScrollingFinished(WheelView wheel);
}
