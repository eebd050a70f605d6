/*
 * Shows the pay layout through BaseActivity's two-argument setContentView and has no behavior of
 * its own.
 */
package com.dorvaren.violation.user.activity;

import android.os.Bundle;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.BaseActivity;

public class PayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay, true);

	}
}
