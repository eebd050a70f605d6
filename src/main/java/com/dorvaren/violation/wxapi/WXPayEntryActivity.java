/*
 * Receives the WeChat SDK's payment result, shows a toast and closes. Success is published through
 * the static PAY_FLAG, which other screens can read after this activity finishes.
 */
package com.dorvaren.violation.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvaren.violation.common.view.WinToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//微信支付返回
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	/**
	 * Static, so it survives this activity; it is set only on success and nothing here resets it
	 * to false.
	 */
	public static boolean PAY_FLAG = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false skips the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);	
		setIntent(intent);
        api.handleIntent(intent, this);
        // Finishing right after handling means a repeated launch never leaves this screen open.
        finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				WinToast.toast(this, "用户拒绝!");
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				WinToast.toast(this, "用户取消!");
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				// Set before finish so the flag is already true when the previous screen resumes.
				PAY_FLAG = true;
				WinToast.toast(this, "支付成功!");
				finish();
				break;
			default:
				Toast.makeText(this, "发送返回", Toast.LENGTH_LONG).show();
				finish();
				break;
		}
	}
}
