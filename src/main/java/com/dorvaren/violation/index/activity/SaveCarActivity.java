/*
 * Collects a vehicle's details for registration: plate prefix and number arrive as intent extras,
 * the user enters VIN, engine number, phone, type and a notification toggle, and save posts them
 * to the server. freshInput asks the server how many trailing VIN characters the plate needs and
 * puts that count in the hint. It runs on creation and again whenever the plate popup reports a
 * new plate through refreshViewUI. A successful save broadcasts a car-list refresh action and
 * closes the screen, and both popups are created on first use and then reused.
 */
package com.dorvaren.violation.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.common.dialog.CarNoPopupWindow;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.dialog.CarTypePopupWindow;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.Date;

import org.json.JSONObject;

public class SaveCarActivity extends BaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

	private EditText vin;
	private EditText engine;
	private EditText mobile;
	TextView prefix;
	TextView plateNumber;
	private TextView car_type;
	private LinearLayout prefix_layout;
	private ImageView tips1;
	private ImageView tips2;
	private ImageView violationMsg;
	private LinearLayout btn_save;

	/**
	 * Read once in onCreate and used for the union and open ids on save.
	 */
	private User user;

	/**
	 * Shared by the plate-number and prefix clicks, so both edit through one popup instance.
	 */
	private CarNoPopupWindow cnpw;

	private CarTypePopupWindow ctpw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_car, true);
		prefix_layout = (LinearLayout) findViewById(R.id.prefix_layout);
		prefix = (TextView) findViewById(R.id.prefix);
		plateNumber = (TextView) findViewById(R.id.plateNumber);
		car_type = (TextView) findViewById(R.id.car_type);
		tips1 = (ImageView) findViewById(R.id.tips1);
		tips2 = (ImageView) findViewById(R.id.tips2);
		vin = (EditText) findViewById(R.id.vin);
		engine = (EditText) findViewById(R.id.engine);
		violationMsg = (ImageView) findViewById(R.id.violationMsg);
		mobile = (EditText) findViewById(R.id.mobile);
		btn_save = (LinearLayout) findViewById(R.id.btn_save);

		prefix.setText(getIntent().getStringExtra("prefix"));
		plateNumber.setText(getIntent().getStringExtra("plateNumber"));
		user = DorvarenContext.getInstance().getCurrentUser();
		prefix_layout.setOnClickListener(this);
		plateNumber.setOnClickListener(this);
		car_type.setOnClickListener(this);
		tips1.setOnClickListener(this);
		tips2.setOnClickListener(this);
		violationMsg.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// The first lookup uses the prefix text followed directly by the plate number, both taken
		// from the intent.
		freshInput(prefix.getText().toString() + plateNumber.getText().toString());
	}

	// asks the server how many trailing VIN digits are needed for this plate
	private void freshInput(String carNo) {
		final String timeStamp = String.valueOf(new Date().getTime());
		// Signed with the same timestamp and MD5 pair used by the other requests.
		HttpManager.IndexHttp().getVinlen(carNo, timeStamp, MD5.hexMD5(timeStamp), new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						if ("0".equals(jsonObject.getString("code"))) {
							int vinlen = jsonObject.getInt("vinlen");
							// A count of zero or less leaves the current hint, while 6, for
							// example, produces a hint asking for the last 6 characters.
							if (vinlen > 0) {
								vin.setHint("输入车架号后" + vinlen + "位");
							}
						} else {
							// For a non-zero code the server's own message is shown.
							WinToast.toast(SaveCarActivity.this, jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
				}

			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Checks run in order and stop at the first failure; the VIN is only checked for
			// emptiness, not against the length from freshInput.
			if (TextUtils.isEmpty(vin.getText().toString())) {
				WinToast.toast(this, "车架号不能为空!");
				return;
			}
			if (TextUtils.isEmpty(engine.getText().toString())) {
				WinToast.toast(this, "发动机号不能为空!");
				return;
			}
			// The phone must be exactly 11 characters, and the characters themselves are not
			// checked, so a 10-character entry is rejected.
			if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11) {
				WinToast.toast(this, "手机号格式不正确!");
				return;
			}
			// The progress dialog is dismissed at the start of onSuccess, before the response is
			// examined.
			LoadingDialog.showProgressDialog(this);
			final String timeStamp = String.valueOf(new Date().getTime());
			// The values are sent in a fixed order with "0" and two empty strings in fixed slots;
			// car_type and violationMsg must already carry non-null tags, since their toString is
			// called here.
			HttpManager.IndexHttp().addOrEditCar(
					plateNumber.getText().toString(), prefix.getText().toString(),car_type.getTag().toString(), vin.getText().toString(),engine.getText().toString(), mobile.getText().toString(),violationMsg.getTag().toString(), "0", "", "",
					user.getUnionId(), user.getOpenId(),timeStamp, MD5.hexMD5(timeStamp), new ResultCallback(this) {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							LoadingDialog.dismissProgressDialog();
							if (jsonObject != null) {
								try {
									if ("0".equals(jsonObject.getString("code"))) {
										WinToast.toast(SaveCarActivity.this, "新增车辆成功");
										Intent intent = new Intent();
										// Receivers listening for this action string reload the
										// car list before this screen finishes.
										intent.setAction("action_message_refresh_car_list");
										sendBroadcast(intent);
										finish();
									} else {
										WinToast.toast(SaveCarActivity.this, jsonObject.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
								}
							} else {
								WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
							}
						}

						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
			break;
		case R.id.car_type:
			// Created on the first tap and reused afterwards.
			if (ctpw == null) {
				ctpw = new CarTypePopupWindow(this, null, null);
			}
			ctpw.showPopupWindow(getMenu(), car_type);
			break;
		case R.id.plateNumber:
			if (cnpw == null) {
				cnpw = new CarNoPopupWindow(this);
			}
			cnpw.showPopupWindow(getMenu(), plateNumber);
			break;
		case R.id.prefix_layout:
			if (cnpw == null) {
				cnpw = new CarNoPopupWindow(this);
			}
			// Passing both views lets the popup change the prefix as well as the number.
			cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
			break;
		case R.id.tips1:
			// Both tip icons open the same image at index 0 in the full-screen viewer.
			String[] pic = { ImageUtils.getImageUrl("static/index/com/img/img3.png") };
			Intent intent = new Intent(this, BigViewListActivity.class);
			intent.putExtra("index", 0);
			intent.putExtra("bigPics", pic);
			startActivity(intent);
			break;
		case R.id.tips2:
			String[] pic2 = { ImageUtils.getImageUrl("static/index/com/img/img3.png") };
			Intent intent2 = new Intent(this, BigViewListActivity.class);
			intent2.putExtra("index", 0);
			intent2.putExtra("bigPics", pic2);
			startActivity(intent2);
			break;
		case R.id.violationMsg:
			// The tag flips between "1" and "2" and is sent as-is on save; any tag other than "1",
			// including null, switches to the closed image and sets "1".
			if ("1".equals(violationMsg.getTag())) {
				violationMsg.setImageResource(R.mipmap.toggle_open);
				violationMsg.setTag("2");
			} else {
				violationMsg.setImageResource(R.mipmap.toggle_close);
				violationMsg.setTag("1");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismissView() {

	}

	@Override
	public void onShowView() {
	}

	@Override
	public void refreshViewUI(Object... object) {
		// The popup must pass the complete new plate string as the first argument, which triggers
		// a fresh VIN-length lookup.
		freshInput((String) object[0]);
	}
}
