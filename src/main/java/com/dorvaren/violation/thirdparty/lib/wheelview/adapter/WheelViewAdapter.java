/*
 * Gives WheelView the item count and the view for each index, which it then measures, caches and
 * lays out.
 */
package com.dorvaren.violation.thirdparty.lib.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮数据适配器
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * 返回第 index 项的视图，越界时返回 null
     */
    View getItem(int index, View cachedView, ViewGroup parent);
}
