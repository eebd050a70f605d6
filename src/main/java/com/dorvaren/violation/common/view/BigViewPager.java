/*
 * A ViewPager whose touch handling catches any exception thrown by the base pager, prints its
 * stack trace and reports the event as not handled. Both touch entry points are wrapped in the
 * same way.
 */
package com.dorvaren.violation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BigViewPager extends ViewPager {

    public BigViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag=false;
        try {
            flag=super.onTouchEvent(ev);
        } catch (Exception e) {
           e.printStackTrace();
        }
        // Stays false when the base call threw, so the gesture counts as unconsumed.
        return flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag=false;
        try {
            flag=super.dispatchTouchEvent(ev);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return flag;
    }
}
