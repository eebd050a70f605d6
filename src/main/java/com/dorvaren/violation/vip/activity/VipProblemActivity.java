/*
 * Shows the VIP FAQ, using activity_vip_problem when the isSystemSearch extra is true or absent,
 * and activity_vip_problem2 otherwise.
 */
package com.dorvaren.violation.vip.activity;

import android.os.Bundle;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.BaseActivity;

public class VipProblemActivity extends BaseActivity {
	private boolean isSystemSearch = true;// 是否走系统查询

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default of true matches VipDetailActivity, which forwards its own flag here.
		isSystemSearch = getIntent().getBooleanExtra("isSystemSearch", true);
		if (isSystemSearch) {
			setContentView(R.layout.activity_vip_problem, true);
		} else {
			setContentView(R.layout.activity_vip_problem2, true);
		}
	}

}
