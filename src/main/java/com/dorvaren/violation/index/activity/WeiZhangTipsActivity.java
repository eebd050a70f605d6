/*
 * Screen that only shows the violation tips layout; WeiZhangActivity opens it from its tips view.
 */
package com.dorvaren.violation.index.activity;

import android.os.Bundle;

import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.BaseActivity;

public class WeiZhangTipsActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhang_tips, true);
	}
	
}
