/*
 * Shows the VIP details and leads to the agreement page, the purchase screen and the FAQ screen.
 * The isSystemSearch extra, which defaults to true, picks which of two tip blocks is visible and
 * is passed on to VipProblemActivity so it shows the matching layout. The purchase screen opens
 * only when checkIsLogin returns true.
 */
package com.dorvaren.violation.vip.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.main.activity.BaseActivity;

public class VipDetailActivity extends BaseActivity {
	TextView clickAgreement;
	LinearLayout clickProblem;
	private TextView price, price2;
	private boolean isSystemSearch = true;// 是否走系统查询
	private LinearLayout tips1;
	private LinearLayout tips2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_detail, true);
		// An intent without this extra is treated as system mode.
		isSystemSearch = getIntent().getBooleanExtra("isSystemSearch", true);
		price = (TextView) findViewById(R.id.price);
		price2 = (TextView) findViewById(R.id.price2);
		clickAgreement = (TextView) findViewById(R.id.clickAgreement);
		clickProblem = (LinearLayout) findViewById(R.id.clickProblem);
		tips1 = (LinearLayout) findViewById(R.id.tips1);
		tips2 = (LinearLayout) findViewById(R.id.tips2);
		if (isSystemSearch) {
			tips1.setVisibility(View.VISIBLE);
			tips2.setVisibility(View.GONE);
		} else {
			tips1.setVisibility(View.GONE);
			tips2.setVisibility(View.VISIBLE);
		}
		// Strikes through price2 so it reads as a crossed-out original price.
		price2.setPaintFlags(price2.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		clickAgreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VipDetailActivity.this, WebDetailActivity.class);
				// The agreement is shown as a web page inside WebDetailActivity rather than as a
				// local layout.
				intent.putExtra("url", "http://vip-service.example/agreement.html");
				startActivity(intent);
			}
		});
		price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// OpenVipActivity starts only after checkIsLogin approves, because it reads the
				// current user's ids as soon as it is created.
				if (checkIsLogin()) {
					Intent intent = new Intent(VipDetailActivity.this,
							OpenVipActivity.class);
					startActivity(intent);
				}
			}
		});
		clickProblem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VipDetailActivity.this,
						VipProblemActivity.class);
				// The mode is passed on so the FAQ screen picks the layout that matches these
				// tips.
				intent.putExtra("isSystemSearch", isSystemSearch);
				startActivity(intent);
			}
		});
	}

}
