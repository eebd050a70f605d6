/*
 * Loads the current user's insurance orders once, when the activity is created, and shows them in
 * a list. init caches the user, attaches the adapter and calls initData. initData sends openId,
 * unionId, a millisecond timestamp and its MD5 digest, and onSuccess replaces the adapter's rows
 * with the parsed array. There is no status filter and no reload on resume.
 */
package com.dorvaren.violation.user.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.adapter.BxOrderAdapter;
import com.dorvaren.violation.user.model.BxOrder;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 保险列表
 *
 */
public class BxOrderActivity extends BaseActivity {

	private ListView listview;
	private BxOrderAdapter adapter;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bx_order, true);

		init();
	}

	private void init() {
		user = DorvarenContext.getInstance().getCurrentUser();

		listview = (ListView) findViewById(R.id.listview);

		adapter = new BxOrderAdapter(this);
		listview.setAdapter(adapter);

		initData();
	}

	private void initData() {
		LoadingDialog.showProgressDialog(this);
		// The same timestamp string is sent raw and as its MD5 hex digest.
		final String timestamp = String.valueOf((new Date()).getTime());
		HttpManager.UserHttp().insurelist(user.getOpenId(), user.getUnionId(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(this) {

			@Override
			public void onSuccess(JSONObject jobj) {
				// The dialog is dismissed before any branch, so it closes on success, server error
				// and parse error alike.
				LoadingDialog.dismissProgressDialog();
				if (jobj != null) {
					try {
						if ("0".equals(jobj.getString("code"))) {

							// This response carries its array under "list", not "data". A missing
							// key throws and the catch shows a data error.
							String data = jobj.getString("list");

							Gson gson = new Gson();
							ArrayList<BxOrder> mlist = gson.fromJson(data, new TypeToken<List<BxOrder>>() {
							}.getType());

							// The list is cleared first so it holds only this response's rows.
							adapter.getList().clear();
							adapter.addList(mlist);
							adapter.notifyDataSetChanged();

						} else {
							WinToast.toast(BxOrderActivity.this, jobj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(BxOrderActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(BxOrderActivity.this, R.string.system_reponse_data_error);
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

}
