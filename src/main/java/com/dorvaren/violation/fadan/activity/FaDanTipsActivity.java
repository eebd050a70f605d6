/*
 * Shows the fine user notice as a static layout; the fine form's tips link opens it.
 */
package com.dorvaren.violation.fadan.activity;

import android.os.Bundle;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.BaseActivity;

public class FaDanTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_dan_tips,true);
    }
}
