/*
 * Shows one fixed layout through BaseActivity's two-argument setContentView, with no logic of its
 * own.
 */
package com.dorvaren.violation.main.activity;

import android.os.Bundle;

import com.dorvaren.violation.R;

public class XiYiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base activity setup must finish before the layout is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xi_yi,true);
    }
}
