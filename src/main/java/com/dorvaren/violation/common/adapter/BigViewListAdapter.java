/*
 * Pager adapter over views built in advance: each page is the list's view at that position, added
 * to the pager when shown and removed when dropped, so the same view object is reused each time.
 */
package com.dorvaren.violation.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 图片浏览器的页面，每页是列表中已建好的一个View
 */
public class BigViewListAdapter extends PagerAdapter {
    private ArrayList<View> viewList;

    public BigViewListAdapter(ArrayList<View> viewList, Context context) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
