/*
 * Collects a plate prefix and plate number, checks the number's length, and hands both to
 * SaveCarActivity as intent extras. Both inputs share one lazily created CarNoPopupWindow, which
 * is given the prefix view, the plate field, or both.
 */
package com.dorvaren.violation.index.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.CarNoPopupWindow;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

	private ImageView banner;
	private LinearLayout add_car,prefix_layout;
	private CarNoPopupWindow cnpw;
	EditText plateNumber;
	TextView prefix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car, true);
		banner = (ImageView) findViewById(R.id.banner);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
		// Keeps a 792:354 width-to-height ratio; multiplying before dividing avoids integer
		// truncation. A width of 1080 gives 1080*354/792 = 482.
		linearParams.height=ScreenUtil.getDisplayWidth()*354/792;
		banner.setLayoutParams(linearParams);
		add_car = (LinearLayout) findViewById(R.id.add_car);
		prefix_layout = (LinearLayout) findViewById(R.id.prefix_layout);
		prefix = (TextView) findViewById(R.id.prefix);
		plateNumber = (EditText) findViewById(R.id.plateNumber);
		add_car.setOnClickListener(this);
		prefix_layout.setOnClickListener(this);
		plateNumber.setOnClickListener(this);
	}

	/**
	 * Public and taking a View, the signature a layout's onClick attribute needs; opens a tel: URI
	 * built from the tapped TextView's text.
	 */
	public void clickPhone(View view) {
		String phone = "tel:" + ((TextView) view).getText().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phone));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prefix_layout:
				// Created on first use and reused by both the prefix and plate-number clicks.
				if (cnpw == null) {
					cnpw = new CarNoPopupWindow(this);
				}
				cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
				break;
			case R.id.plateNumber:
				if (cnpw == null) {
					cnpw = new CarNoPopupWindow(this);
				}
				cnpw.showPopupWindow(getMenu(), plateNumber);
				break;
			case R.id.add_car:
			// Plate numbers under 5 characters are rejected, so "A123" shows the toast and nothing
			// is started.
			if (TextUtils.isEmpty(plateNumber.getText().toString())||plateNumber.getText().toString().length()<5){
				WinToast.toast(this,"请输入正确的车牌号码!");
				return;
			}
				Intent intent = new Intent(AddCarActivity.this, SaveCarActivity.class);
				intent.putExtra("prefix",prefix.getText().toString());
				intent.putExtra("plateNumber",plateNumber.getText().toString());
				startActivity(intent);
				// Closing here means going back from SaveCarActivity skips this form.
				finish();
				break;
			default:
				break;
		}
	}
}
