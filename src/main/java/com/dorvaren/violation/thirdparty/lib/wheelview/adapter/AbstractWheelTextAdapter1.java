/*
 * Base for text wheels: subclasses give getItemsCount and getItemText, and getItem inflates or
 * reuses a view, sets its text and picks its size by comparing the index with the currentItem
 * given at construction. Each TextView from a new inflate is kept in textViews, so callers can
 * restyle them later.
 */
package com.dorvaren.violation.thirdparty.lib.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 文字滚轮适配器：每项由 itemResource 布局生成，文字显示在 itemTextResource 指定的 TextView 中
 * （为 0 时布局根本身就是 TextView）。创建时 currentItem 项用 maxsize、其余项用 minsize（单位 sp）。
 */
public abstract class AbstractWheelTextAdapter1 implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    /**
     * Set only in the constructor, so the large size is tied to the item that was current then,
     * not to later wheel changes.
     */
    private int currentItem;
    private int maxsize;
    private int minsize;
    // 已创建的文字视图
    private ArrayList<View> textViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource,
                                        int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * 已创建的各项文字视图
     */
    public ArrayList<View> getTextViews() {
        return textViews;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Out-of-range indexes give null, and WheelView skips null item views.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            view = inflater.inflate(itemResource, parent, false);
        }
        // With itemTextResource 0, the layout root must itself be a TextView.
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        // Only new views are recorded, so a reused view is not added a second time.
        if (cachedView == null) {
            textViews.add(textView);
        }
        textView.setText(getItemText(index));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == currentItem ? maxsize : minsize);
        return view;
    }
}
