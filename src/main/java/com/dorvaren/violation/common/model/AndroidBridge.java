/*
 * Wraps the Activity passed at construction; it exposes no methods.
 */
package com.dorvaren.violation.common.model;

import android.app.Activity;

/**
 * 网页与原生交互，以"android"名称注入WebDetailActivity的网页
 */
public class AndroidBridge {
    private Activity mActivity;

    public AndroidBridge(Activity activity) {
        this.mActivity = activity;
    }
}
