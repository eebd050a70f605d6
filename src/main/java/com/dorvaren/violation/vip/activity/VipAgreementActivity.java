/*
 * Shows the static VIP agreement layout when the activity is created, with no further logic or
 * data loading.
 */
package com.dorvaren.violation.vip.activity;

import android.os.Bundle;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.BaseActivity;

public class VipAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_agreement, true);
	}

}
