/*
 * Signs the user in through WeChat in two steps. The login button sends a SendAuth request for the
 * "snsapi_userinfo" scope. Later, onNewIntent takes the "code" extra from the delivered intent and
 * exchanges it with the server for the user's profile. On a valid profile the user is stored in
 * DorvarenContext, a login-refresh broadcast is sent and the activity finishes.
 */
package com.dorvaren.violation.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class LoginActivity extends BaseActivity {

	private LinearLayout btn_login;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The IWXAPI is created once per activity instance and reused by every button press.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		btn_login = (LinearLayout) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				api.sendReq(req);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String code = intent.getStringExtra("code");
		// An intent without a non-empty "code" extra is ignored, so neither the dialog nor the
		// request starts.
		if (!TextUtils.isEmpty(code)) {
			LoadingDialog.showProgressDialog(this, "登录中");
			HttpManager.IndexHttp().getOpenid(code, new ResultCallback(this) {

				@Override
				public void onSuccess(JSONObject jobj) {
					LoadingDialog.dismissProgressDialog();
					if (jobj != null) {
						try {
							if (jobj.getString("code").equals("0")) {
								String userJson = jobj.getString("data");
								// An empty "data" string falls through without a toast; the dialog
								// is already dismissed by then.
								if (!TextUtils.isEmpty(userJson)) {
									Gson gson = new Gson();
									User user = gson.fromJson(userJson, User.class);
									// A profile lacking an openId is rejected and the server's
									// "msg" is shown, because the order screens send openId with
									// every request.
									if (user != null && !TextUtils.isEmpty(user.getOpenId())) {
										// The login code is stored on the user before both the
										// object and its Gson JSON are handed to DorvarenContext.
										user.setCode(code);
										DorvarenContext.getInstance().setCurrentUser(user, gson.toJson(user));

										Intent intent2 = new Intent();
										// Receivers registered for "action_message_refresh_login"
										// are notified before this screen closes.
										intent2.setAction("action_message_refresh_login");
										sendBroadcast(intent2);

										finish();
									} else {
										WinToast.toast(LoginActivity.this, jobj.getString("msg"));
									}
								}
							} else {
								WinToast.toast(LoginActivity.this, "登录失败!");
							}
						} catch (Exception e) {
							e.printStackTrace();
							WinToast.toast(LoginActivity.this, "服务器返回数据异常!");
						}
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

}
