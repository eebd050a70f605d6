/*
 * Binds a phone number to the current user in two server steps: request an SMS code for the typed
 * number, then submit the number with that code. The send button's own label is the state flag. It
 * reads "获取验证码" when idle and shows a seconds countdown while a MyCountDownTimer runs after a
 * successful send. Both requests carry the current time in milliseconds and its MD5 hex. A
 * successful bind closes the screen, and onDestroy cancels any running countdown.
 */
package com.dorvaren.violation.index.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindMobileActivity extends BaseActivity {

    /**
     * Current user from the app context, read once in onCreate; its union id is sent with the bind
     * request.
     */
    private User user;

    private EditText mobile;
    private EditText code;
    private TextView btn_send_code;
    private LinearLayout btn_bind_mobile;

    @Override
    public void onDestroy() {
        // Cancels a countdown still running so its ticks stop writing to this screen's button
        // after it is destroyed.
        super.onDestroy();
        if(downTimer!=null){
            downTimer.cancel();
            downTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile, true);
        setTitle("绑定手机号");
        user = DorvarenContext.getInstance().getCurrentUser();
        mobile = (EditText) findViewById(R.id.mobile);
        code = (EditText) findViewById(R.id.code);
        btn_send_code = (TextView) findViewById(R.id.btn_send_code);
        btn_bind_mobile = (LinearLayout) findViewById(R.id.btn_bind_mobile);
        btn_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks only act while the button shows the idle label; during the countdown its
                // text is a seconds value, so repeated taps send nothing.
                if("获取验证码".equals(btn_send_code.getText().toString())){
                    // The empty case is checked first so it gets its own message; a non-empty
                    // number must then be exactly 11 characters, so "1380013800" (10) is rejected.
                    if(TextUtils.isEmpty(mobile.getText())){
                        WinToast.toast(BindMobileActivity.this, "请输入手机号码!");
                        return;
                    }
                    if(TextUtils.isEmpty(mobile.getText().toString())||mobile.getText().toString().length()!=11){
                        WinToast.toast(BindMobileActivity.this, "手机号格式不正确!");
                        return;
                    }
                    // The epoch-millisecond timestamp is sent both plain and as its MD5 hex,
                    // computed from the same string so the two match.
                    String curTime = String.valueOf(new Date().getTime());
                    HttpManager.IndexHttp().getVcode(mobile.getText().toString(), curTime, MD5.hexMD5(curTime), new ResultCallback(BindMobileActivity.this) {

                        @Override
                        public void onSuccess(JSONObject result) {
                            if (result!=null) {
                                try{
                                    // A "code" of "0" means the SMS was sent; only then does the
                                    // countdown start and the button leave its idle label.
                                    if("0".equals(result.getString("code"))){
                                        WinToast.toast(BindMobileActivity.this, "短信发送成功");
                                        downTimer = new MyCountDownTimer(60*1000, 1000);//总共1分钟   每隔1秒回调一次倒计时的方法
                                        downTimer.start();
                                    }else{
                                        // Any other code shows the server's "msg" text, and the
                                        // button stays idle so the user can retry.
                                        WinToast.toast(BindMobileActivity.this, result.getString("msg"));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    WinToast.toast(BindMobileActivity.this, R.string.system_reponse_data_error);
                                }
                            }else{
                                WinToast.toast(BindMobileActivity.this, R.string.system_reponse_data_error);
                            }
                        }
                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
            }
        });
        btn_bind_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are rechecked here, because binding may be tapped without a code
                // ever having been requested.
                if(TextUtils.isEmpty(mobile.getText())){
                    WinToast.toast(BindMobileActivity.this, "请输入手机号码!");
                    return;
                }
                if(TextUtils.isEmpty(mobile.getText().toString())||mobile.getText().toString().length()!=11){
                    WinToast.toast(BindMobileActivity.this, "手机号格式不正确!");
                    return;
                }
                if(TextUtils.isEmpty(code.getText().toString())||mobile.getText().toString().length()!=11){
                    WinToast.toast(BindMobileActivity.this, "请输入验证码!");
                    return;
                }
                // The progress dialog is dismissed only in onSuccess.
                LoadingDialog.showProgressDialog(BindMobileActivity.this);
                final String curTime = String.valueOf(new Date().getTime());
                // Sends the number, the typed code, a fixed app id string, the user's union id and
                // the timestamp pair.
                HttpManager.IndexHttp().bindMobile(mobile.getText().toString(), code.getText().toString(), "YOUR_WECHAT_APP_ID", user.getUnionId(), curTime, MD5.hexMD5(curTime), new ResultCallback(BindMobileActivity.this) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.dismissProgressDialog();
                        if (result!=null) {
                            try{
                                // On success the activity finishes, so the user returns to the
                                // previous screen.
                                if("0".equals(result.getString("code"))){
                                    WinToast.toast(BindMobileActivity.this, "绑定成功");
                                    BindMobileActivity.this.finish();
                                }else{
                                    WinToast.toast(BindMobileActivity.this, result.getString("msg"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                WinToast.toast(BindMobileActivity.this, R.string.system_reponse_data_error);
                            }
                        }else{
                            WinToast.toast(BindMobileActivity.this, R.string.system_reponse_data_error);
                        }
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        });
    }

    /**
     * Set only after a successful send and reset to null by onFinish or onDestroy, so a non-null
     * value means a countdown is active.
     */
    private MyCountDownTimer downTimer;

    private class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59800 ms left shows "59秒", and the last tick
            // before finish may show 0 or 1.
            btn_send_code.setText(millisUntilFinished/1000+"秒");
        }

        @Override
        public void onFinish() {
            // Restoring the exact idle label is what re-enables the send button's click check.
            btn_send_code.setText("获取验证码");
            downTimer.cancel();
            downTimer = null;
        }
    }
}
