/*
 * Shows the current user's membership page: profile, remaining and total query counts, VIP expiry
 * date, and up to three purchasable renewal tiers, then starts a WeChat payment for the chosen
 * tier. onCreate wires the views and loads the tier list from the system config request. Each
 * onResume reloads member info, which decides whether the tier picker, pay button and agreement
 * row are visible. Picking a tier stores its key as the tag of current_price. The pay click reads
 * that tag, asks the server for a signed order, and hands the returned fields to the WeChat SDK.
 */
package com.dorvaren.violation.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView nick_name;
    private TextView vip_date;
    private TextView btn_xufei;
    private ImageView icon_user;
    private RelativeLayout bg_layout;
    private TextView surplus_count_tv;
    /**
     * Formats the VIP expiry as year-month-day; it is only used from the member-info callback.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * WeChat SDK handle, created in onCreate and used only to send the PayReq built from the
     * server's order response.
     */
    private IWXAPI api;
    private TextView pay_price_1;
    private TextView pay_cishu_1;
    private TextView pay_price_2;
    private TextView pay_cishu_2;
    private TextView pay_price_3;
    private TextView pay_cishu_3;
    private TextView current_price;
    private TextView btn_pay;
    /**
     * Read once in onCreate; its token and openId are sent with the member-info and order
     * requests, so a current user must exist before this screen opens.
     */
    private User user;
    private LinearLayout layout_xieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center, true);
        setTitle("会员中心");
        user = DorvarenContext.getInstance().getCurrentUser();
        // The app id given here is also sent to vipput, and the two must stay the same for the
        // returned payment request to match this client.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        bg_layout = (RelativeLayout) findViewById(R.id.bg_layout);
        icon_user = (ImageView) findViewById(R.id.icon_user);
        nick_name = (TextView) findViewById(R.id.nick_name);
        vip_date = (TextView) findViewById(R.id.vip_date);
        btn_xufei = (TextView) findViewById(R.id.btn_xufei);
        surplus_count_tv = (TextView) findViewById(R.id.surplus_count);
        pay_price_1 = (TextView) findViewById(R.id.pay_price_1);
        pay_cishu_1 = (TextView) findViewById(R.id.pay_cishu_1);
        pay_price_2 = (TextView) findViewById(R.id.pay_price_2);
        pay_cishu_2 = (TextView) findViewById(R.id.pay_cishu_2);
        pay_price_3 = (TextView) findViewById(R.id.pay_price_3);
        pay_cishu_3 = (TextView) findViewById(R.id.pay_cishu_3);
        current_price = (TextView) findViewById(R.id.current_price);
        btn_pay = (TextView) findViewById(R.id.btn_pay);
        layout_xieyi = (LinearLayout) findViewById(R.id.layout_xieyi);
        btn_pay.setOnClickListener(this);
        btn_xufei.setOnClickListener(this);

        // The cast assumes bg_layout's parent is a LinearLayout; a different parent type would
        // throw ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bg_layout.getLayoutParams();
        // Keeps the banner at a 686:240 width-to-height ratio across the screen width minus 30dp.
        // For example, on a 1080px screen where 30dp is 90px, (1080 - 90) * 240 / 686 = 346.
        // Multiplying before dividing avoids losing precision in integer math.
        lp.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(30)) * 240 / 686;
        bg_layout.setLayoutParams(lp);

        // Each request sends the current millisecond time plus its MD5 hex digest as a simple
        // signature pair.
        final String timestamp = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().systemconfig(timestamp, MD5.hexMD5(timestamp), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LoadingDialog.dismissProgressDialog();
                if(jsonObject != null) {
                    try {
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // vip_pay_list arrives as a string that itself holds a JSON object
                            // mapping a count key to a price value, so it is parsed a second time.
                            JSONObject jo = new JSONObject(data.getString("vip_pay_list"));
                            Iterator<?> keys = jo.keys();
                            int index = 0;
                            // Only the first three entries, in the order jo.keys() yields them,
                            // fill the three tier slots; later entries are skipped. If there are
                            // fewer than three, the unused slots keep their layout defaults and
                            // get no click handler.
                            while (keys.hasNext()) {
                                final String key = keys.next().toString();
                                // Each value must be a JSON string; a numeric price makes this
                                // cast throw, and the catch below shows the data-error toast.
                                final String value = (String) jo.get(key);
                                if (index == 0) {
                                    pay_price_1.setText(value + "元");
                                    pay_cishu_1.setText(key + "次");
                                    // The first tier is the default selection. Its key goes into
                                    // current_price's tag, which the pay click later sends to the
                                    // server.
                                    current_price.setText(value + "元");
                                    current_price.setTag(key);
                                    ((View) pay_price_1.getParent()).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((View) pay_price_1.getParent()).setBackgroundResource(R.drawable.shape_btn6);
                                            ((View) pay_price_2.getParent()).setBackgroundResource(R.drawable.shape_btn7);
                                            ((View) pay_price_3.getParent()).setBackgroundResource(R.drawable.shape_btn7);
                                            current_price.setText(value + "元");
                                            current_price.setTag(key);
                                        }
                                    });
                                } else if (index == 1) {
                                    pay_price_2.setText(value + "元");
                                    pay_cishu_2.setText(key + "次");
                                    ((View) pay_price_2.getParent()).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((View) pay_price_1.getParent()).setBackgroundResource(R.drawable.shape_btn7);
                                            ((View) pay_price_2.getParent()).setBackgroundResource(R.drawable.shape_btn6);
                                            ((View) pay_price_3.getParent()).setBackgroundResource(R.drawable.shape_btn7);
                                            current_price.setText(value + "元");
                                            current_price.setTag(key);
                                        }
                                    });
                                } else if (index == 2) {
                                    pay_price_3.setText(value + "元");
                                    pay_cishu_3.setText(key + "次");
                                    ((View) pay_price_3.getParent()).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((View) pay_price_1.getParent()).setBackgroundResource(R.drawable.shape_btn7);
                                            ((View) pay_price_2.getParent()).setBackgroundResource(R.drawable.shape_btn7);
                                            ((View) pay_price_3.getParent()).setBackgroundResource(R.drawable.shape_btn6);
                                            current_price.setText(value + "元");
                                            current_price.setTag(key);
                                        }
                                    });
                                }
                                index++;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(VipCenterActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(VipCenterActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    public void clickXiYi(View view) {
        // Opens the user agreement page in WebDetailActivity, passing its address under the "url"
        // extra. The View parameter lets this method act as a click handler.
        Intent intent = new Intent(this, WebDetailActivity.class);
        intent.putExtra("url", "http://app.example/agreement.html");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the payment flag that WXPayEntryActivity sets, so a later screen does not refresh
        // again for the same payment.
        if(WXPayEntryActivity.PAY_FLAG) {
            WXPayEntryActivity.PAY_FLAG = false;
        }
        String timestamp = String.valueOf(new Date().getTime());
        // Member info is refetched on every resume, so the counts and expiry update after
        // returning from OpenVipActivity or from payment. Unlike the other two requests, this
        // callback never dismisses a progress dialog.
        HttpManager.IndexHttp().getMemberinfo(user.getToken(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject != null) {
                    try {
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int isMember = data.getInt("isMember");
                            // Shown as remaining over remaining plus used; for example,
                            // surplus_count 3 and used_count 7 give "3/10".
                            surplus_count_tv.setText(data.getInt("surplus_count") + "/" + (data.getInt("surplus_count") + data.getInt("used_count")) + "次");
                            nick_name.setText(data.getString("nikename"));
                            // Any missing key in data makes getString or getInt throw, which the
                            // catch turns into the data-error toast.
                            if(!TextUtils.isEmpty(data.getString("headerimg"))) {
                                bind(icon_user, ImageUtils.getImageUrl(data.getString("headerimg")));
                            }

                            if(isMember == 1) {
                                // vip_expire is in seconds and is multiplied by 1000 to get the
                                // milliseconds Date expects; 1700000000 becomes 1700000000000 ms.
                                vip_date.setText(sdf.format(new Date(data.getLong("vip_expire") * 1000L)) + "到期");
                                ((View) btn_pay.getParent()).setVisibility(View.VISIBLE);
                                layout_xieyi.setVisibility(View.VISIBLE);
                                ((View) pay_price_1.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                            } else {
                                vip_date.setText("未开通VIP服务");
                                ((View) btn_pay.getParent()).setVisibility(View.GONE);
                                layout_xieyi.setVisibility(View.GONE);
                                ((View) pay_price_1.getParent().getParent().getParent()).setVisibility(View.GONE);
                            }
                        } else {
                            WinToast.toast(VipCenterActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(VipCenterActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(VipCenterActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_xufei:
                // Starts the separate membership-opening screen; this screen refreshes in onResume
                // when the user comes back.
                startActivity(new Intent(VipCenterActivity.this, OpenVipActivity.class));
                break;
            case R.id.btn_pay:
                // The progress dialog is dismissed only in onSuccess, as the first step there.
                LoadingDialog.showProgressDialog(this);
                final String timestamp = String.valueOf(new Date().getTime());
                // Sends the selected tier key from current_price's tag. That tag is set only when
                // the config response held at least one tier; otherwise getTag() returns null and
                // toString() throws.
                HttpManager.IndexHttp().vipput(current_price.getTag().toString(), user.getOpenId(), "app", "YOUR_WX_APP_ID",
                        user.getToken(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(this) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoadingDialog.dismissProgressDialog();
                        if(jsonObject != null) {
                            try {
                                String code = jsonObject.getString("code");
                                if ("0".equals(code)) {
                                    // Copies the server-signed fields from requestPayment into a
                                    // PayReq field by field; the key names must match the server's
                                    // response exactly.
                                    JSONObject requestPayment = jsonObject.getJSONObject("requestPayment");
                                    PayReq req = new PayReq();
                                    req.appId = requestPayment.getString("appid");
                                    req.partnerId = requestPayment.getString("partnerid");
                                    req.prepayId = requestPayment.getString("prepayid");
                                    req.packageValue = requestPayment.getString("package");
                                    req.nonceStr = requestPayment.getString("noncestr");
                                    req.timeStamp = requestPayment.getString("timestamp");
                                    req.sign = requestPayment.getString("sign");
                                    // Hands the order to the WeChat app. The screen's state
                                    // changes only in the next onResume, when member info is
                                    // reloaded.
                                    api.sendReq(req);
                                } else {
                                    WinToast.toast(VipCenterActivity.this, jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(VipCenterActivity.this, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(VipCenterActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                });

                break;
        }
    }
}
