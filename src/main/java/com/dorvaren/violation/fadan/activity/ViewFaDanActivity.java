/*
 * Shows one fine-payment ticket, chosen by the "id" intent extra, and lets the user pay it through
 * the WeChat SDK. onCreate reads the id and creates the WeChat API handle. It then binds the
 * views, and initData requests the ticket and fills the views from the JSON reply, keeping the
 * parsed object in ticket. The pay button sends that ticket's id to get payment parameters and
 * passes them to the WeChat API. onResume then reads a static flag on WXPayEntryActivity to open
 * the order list and close this screen.
 */
package com.dorvaren.violation.fadan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.ShowSystemDialog2;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.fadan.model.FaDanTicket;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.activity.FkOrderActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class ViewFaDanActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Stays null until the info request succeeds; the pay branch of onClick returns early while it
	 * is null, so a tap before loading or after a failed load does nothing.
	 */
	private FaDanTicket ticket;
	private String id;
	/**
	 * Read once in initView; initData and the pay request dereference it for the openId and
	 * unionId.
	 */
	private User user;

	private TextView carName,fineCode,fineDate,fineName,mobile;
	private ImageView ticketImage,tips;
	private TextView fakuan,fwf,zhinajin,amount;
	private LinearLayout btn_save;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_fa_dan, true);
		id = getIntent().getStringExtra("id");
		// Must exist before any pay reply arrives, because the pay callback calls api.sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
	    // initView must run first: initData attaches listeners to tips and btn_save, and its
	    // callback writes into the bound views.
	    initView();
	    initData();
	}

	private void initView() {
		carName = (TextView) findViewById(R.id.carName);
		fineCode = (TextView) findViewById(R.id.fineCode);
		fineDate = (TextView) findViewById(R.id.fineDate);
		fineName = (TextView) findViewById(R.id.fineName);
		mobile = (TextView) findViewById(R.id.mobile);
		ticketImage = (ImageView) findViewById(R.id.ticketImage);
		fakuan = (TextView) findViewById(R.id.fakuan);
		fwf = (TextView) findViewById(R.id.fwf);
		zhinajin = (TextView) findViewById(R.id.zhinajin);
		amount = (TextView) findViewById(R.id.amount);
		btn_save = (LinearLayout) findViewById(R.id.btn_save);
		tips = (ImageView) findViewById(R.id.tips);
		user = DorvarenContext.getInstance().getCurrentUser();
	}

	private void initData() {
		tips.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// Milliseconds since the epoch, sent together with its MD5 hex digest.
		String timestamp = String.valueOf((new Date()).getTime());
		HttpManager.FaDanHttp().getTicketInfo(user.getOpenId(),user.getUnionId(),id,timestamp,MD5.hexMD5(timestamp),new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject result) {
				if(result!=null){
	                try {
	                	// Code "0" means success; any other code shows the server's msg text
	                	// instead. A missing "tickets" key throws a JSONException, which falls to
	                	// the generic error toast below.
	                	if("0".equals(result.getString("code"))){
	                		Gson gson = new Gson();
	                		ticket = gson.fromJson(result.getString("tickets"), FaDanTicket.class);
	                		// Prefix and plate number are joined with no separator and followed by
	                		// a fixed suffix.
	                		carName.setText(ticket.getPrefix()+ticket.getPlateNumber()+"的罚款代缴");
	                		fineCode.setText("处罚决定书编号"+ticket.getFineCode());
	                		fineDate.setText(ticket.getFineDate());
	                		fineName.setText(ticket.getFineName());
	                		mobile.setText(ticket.getMobile());
	                		bind(ticketImage, ImageUtils.getImageUrl(ticket.getTicketImage()));
	                		// Amounts are shown exactly as returned, each preceded by the yuan
	                		// sign and a space.
	                		fakuan.setText("¥ "+ticket.getFakuan());
	                		fwf.setText("¥ "+ticket.getFwf());
	                		zhinajin.setText("¥ "+ticket.getZhinajin());
	                		amount.setText("¥ "+ticket.getAmount());
	                	}else{
	                		WinToast.toast(ViewFaDanActivity.this, result.getString("msg"));
	    				}
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
	                }
	            } else {
	                WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
	            }
			}
            @Override
            public void onCancelled(CancelledException cex) {
                
            }

            @Override
            public void onFinished() {
                
            }
		});
	}

	@Override
    public void onResume() {
        super.onResume();
		// returning from a completed WeChat payment: go to the order list
		if (WXPayEntryActivity.PAY_FLAG) {
			// The flag is static and shared, so it is cleared before navigating; otherwise the
			// next resume would open the order list again.
			WXPayEntryActivity.PAY_FLAG = false;
			startActivity(new Intent(this, FkOrderActivity.class));
			finish();
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tips:
			// The notice states a late fee of 3% per day after 15 days, capped at the fine itself.
			// For a fine of 200 that is 6 per day, reaching the 200 cap after about 34 days. The
			// dismiss listener relies on the dialog storing itself as the button's tag.
			ShowSystemDialog2.ShowNoticeDialog(this
				,"滞纳金说明"
				,"您认罚后的违章需在处罚决定书发放的15天内完成缴费, 逾期则按每日3%收取滞纳金直至等同于罚款本金封顶；\r\n "
				+"因涉及办理周期, 我司受理的订单自处罚决定书领取的第13天起计算滞纳金。"
				,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog)v.getTag()).dismiss();
					}
				});
			break;
		case R.id.btn_save:
			if(ticket==null){
				return;
			}
			// Dismissed as the first step of onSuccess, before the reply is parsed.
			LoadingDialog.showProgressDialog(ViewFaDanActivity.this);
			String timestamp = String.valueOf((new Date()).getTime());
			HttpManager.FaDanHttp().ticket_pay(user.getOpenId(),user.getUnionId(),ticket.getId(),timestamp,MD5.hexMD5(timestamp),new ResultCallback(this){
				@Override
				public void onSuccess(JSONObject result) {
					LoadingDialog.dismissProgressDialog();
					if(result!=null){
		                try {
		                	if("0".equals(result.getString("code"))){
		                		// Each field of requestPayment is copied into PayReq by key. Any
		                		// missing key throws, the generic error toast is shown, and no
		                		// request reaches the SDK.
		                		JSONObject jsondata = result.getJSONObject("requestPayment");
		                		PayReq request = new PayReq();
							    request.appId = jsondata.getString("appid");
							    request.partnerId = jsondata.getString("partnerid");
							    request.prepayId= jsondata.getString("prepayid");
							    request.packageValue = jsondata.getString("package");
							    request.nonceStr= jsondata.getString("noncestr");
							    request.timeStamp= jsondata.getString("timestamp");
							    request.sign= jsondata.getString("sign");
							    // The payment outcome is handled by WXPayEntryActivity, whose
							    // PAY_FLAG onResume checks when this screen comes back.
							    api.sendReq(request);
		                	}else{
		                		WinToast.toast(ViewFaDanActivity.this, result.getString("msg"));
		    				}
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
		                }
		            } else {
		                WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
		            }
				}
	            @Override
	            public void onCancelled(CancelledException cex) {
	                
	            }

	            @Override
	            public void onFinished() {
	                
	            }
			});
			break;
		default:
			break;
		}
		
	}


}
