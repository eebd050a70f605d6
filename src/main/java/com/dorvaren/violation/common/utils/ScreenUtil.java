/*
 * Reads the system display metrics, so no Context is needed.
 */
package com.dorvaren.violation.common.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {
    /**
     * 屏幕宽度（像素）
     */
    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static int dip2px(int dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (dip * density + 0.5f);
    }
}
