/*
 * A ListView that measures itself at the full height of its content instead of one screen.
 */
package com.dorvaren.violation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListview extends ListView {
    public MyListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListview(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full content height so the list can sit inside a scrolling parent
        int size = Integer.MAX_VALUE >> 2;
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the remaining
        // 30. Shifting right by two gives 536870911, the largest such size, and AT_MOST lets the
        // list grow up to it.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
