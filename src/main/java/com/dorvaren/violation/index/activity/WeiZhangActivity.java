/*
 * Shows the traffic violations of one car, fetched from the server, and lets the user pick some of
 * them to handle. onCreate reads the car and current user, then init binds views and the list
 * adapter, and initData wires the buttons and calls getData. getData's callback branches on the
 * reply's code: it fills the list and its totals, shows a count-only tip panel, offers a VIP
 * prompt, or shows the server message. refreshViewUI recomputes the selected totals and the ids
 * string, and the handle button reads both before opening AddWeiZhangActivity.
 */
package com.dorvaren.violation.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.ShowSystemDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.FormatUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.adapter.WeiZhangListAdapter;
import com.dorvaren.violation.index.model.WeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class WeiZhangActivity extends BaseActivity implements PopupWindowRefreshUI{
	
	private Car car;
	private WeiZhangListAdapter adapter;
	private User user;
	
	private TextView carName; 
	private TextView tips;
	private TextView wzts;
	private TextView fkje;
	private TextView kf;
	
	private ListView weizhang_list;
	
	private LinearLayout bottom_layout;//底部金额明细
	private TextView check_wzts;
	private TextView check_fkje;
	private TextView check_kf;
	private TextView btn_take;//立即办理
	
	private LinearLayout tip_layout;
	private TextView tips2;
	
	/**
	 * Comma-joined ids of the items marked chosen, rebuilt from scratch by refreshViewUI; it stays
	 * null until that runs, so the handle button refuses to proceed.
	 */
	private String ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhang, true);
		
		// The car comes from the "data" extra, and initData and getData dereference it right away,
		// so the starting Intent must carry it.
		car = (Car)getIntent().getSerializableExtra("data");
		user = DorvarenContext.getInstance().getCurrentUser();
		
		init();
		initData();
	}
	
	public void clickPhone(View view){
		String tel = ((TextView)view).getText().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + tel));  
		startActivity(intent);  
	}
	
	private void init(){
		carName = (TextView) findViewById(R.id.carName); 
		tips = (TextView) findViewById(R.id.tips);
		wzts = (TextView) findViewById(R.id.wzts);
		fkje = (TextView) findViewById(R.id.fkje);
		kf = (TextView) findViewById(R.id.kf);
		weizhang_list = (ListView) findViewById(R.id.weizhang_list);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		check_wzts = (TextView) findViewById(R.id.check_wzts);
		check_fkje = (TextView) findViewById(R.id.check_fkje);
		check_kf = (TextView) findViewById(R.id.check_kf);
		btn_take = (TextView) findViewById(R.id.btn_take);
		
		tip_layout = (LinearLayout) findViewById(R.id.tip_layout);
		tips2 = (TextView) findViewById(R.id.tips2);
		
		// The activity is passed twice, once as the context and once as the PopupWindowRefreshUI
		// that receives refreshViewUI.
		adapter = new WeiZhangListAdapter(this,this);
		weizhang_list.setAdapter(adapter);
	}
	
	private void initData(){
		carName.setText(car.getPrefix() + car.getPlateNumber());
		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeiZhangActivity.this,WeiZhangTipsActivity.class);
				startActivity(intent);
			}
		});
		
		btn_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing selected means ids is null or empty, so only a toast is shown.
				if(TextUtils.isEmpty(ids)){
					WinToast.toast(WeiZhangActivity.this, "请选择需要办理的违章!");
					return;
				}
				// check_kf holds the point total of the selected items, as written by
				// refreshViewUI; for example, two items of 6 points give 12, which is over 11 and
				// is refused.
				if(Integer.valueOf(check_kf.getText().toString()) > 11){
					WinToast.toast(WeiZhangActivity.this, "单次办理违章扣分不能超过11分!");
					return;
				}
				
				Intent intent = new Intent(WeiZhangActivity.this,AddWeiZhangActivity.class);
				intent.putExtra("carid", car.getId());
				intent.putExtra("clbhs", ids);
				startActivity(intent);
			}
		});
		
		getData();
	}
	
	private void getData(){
		LoadingDialog.showProgressDialog(this);
		// The millisecond timestamp is sent together with its MD5 hex digest.
		String timestamp = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().queryWz(user.getOpenId(), car.getId(), timestamp, MD5.hexMD5(timestamp),new ResultCallback(this) {
					@Override
					public void onFinished() {
						
					}
					
					@Override
					public void onSuccess(JSONObject response) {
						// The loading dialog is closed here because onFinished is empty; on this
						// path it closes before the reply is parsed.
						LoadingDialog.dismissProgressDialog();
						if(response != null){
							try{
								String code = response.getString("code");
								if("0".equals(code)){
									// When ismodify is "1", no list is shown; confirming opens
									// EditCarActivity with this car and finishes this screen, and
									// cancelling only closes the dialog.
									if("1".equals(response.getString("ismodify"))){
										ShowSystemDialog.ShowConfirmDialog(WeiZhangActivity.this, "车辆信息填写错误 ", "去修改", "取消",
												new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												((Dialog)v.getTag()).dismiss();
												
												Intent intent = new Intent(WeiZhangActivity.this,EditCarActivity.class);
												intent.putExtra("data", car);
												startActivity(intent);
												
												WeiZhangActivity.this.finish();
											}
										},new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												((Dialog)v.getTag()).dismiss();
											}
										});
									}else{
										String data = response.getString("data");
										// Both an empty string and the literal text "null" count
										// as no violations, so the list and the bottom panel stay
										// as they were.
										if(!TextUtils.isEmpty(data) && !"null".equals(data)){
											ArrayList<WeiZhang> list = new Gson().fromJson(data, new TypeToken<List<WeiZhang>>(){}.getType());
											if(list.size() > 0){
												// The list is cleared before adding, so a new reply
												// replaces the old rows instead of appending to
												// them.
												adapter.getList().clear();
												adapter.addList(list);
												adapter.notifyDataSetChanged();
												
												// These totals cover every returned violation, not
												// just the selected ones. A point value that is not
												// numeric makes Integer.valueOf throw, which lands
												// in the catch below.
												double dfkje = 0;
												int kf = 0;
												for(int t = 0; t < list.size();t++){
													WeiZhang wz = list.get(t);
													dfkje = FormatUtils.add(dfkje, wz.getWzfk());
													kf += Integer.valueOf(wz.getWzjf());
												}
												wzts.setText(String.valueOf(list.size()));
												fkje.setText(FormatUtils.sicenToComm(dfkje));
												WeiZhangActivity.this.kf.setText(String.valueOf(kf));
												bottom_layout.setVisibility(View.VISIBLE);
											}
										}
									}
								}else if("217".equals(code)){
									// Code 217 shows only the counts: the list is hidden, and
									// tips2 is filled from a format string with the total, local
									// and other counts.
									wzts.setText(response.getString("illegalnum"));
									tip_layout.setVisibility(View.VISIBLE);
									weizhang_list.setVisibility(View.GONE);
									tips2.setText(String.format(getString(R.string.activity_wei_zhang_1), response.getString("illegalnum")
											,response.getString("localnum"),response.getString("othernum")));
								}else if("-2".equals(code)){
									// Code -2 shows the server's msg; confirming opens
									// OpenVipActivity and finishes this screen.
									ShowSystemDialog.ShowConfirmDialog(WeiZhangActivity.this, response.getString("msg"), "成为VIP", "取消",
											new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((Dialog)v.getTag()).dismiss();
											
											Intent intent = new Intent(WeiZhangActivity.this,OpenVipActivity.class);
											startActivity(intent);
											
											WeiZhangActivity.this.finish();
										}
									},new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((Dialog)v.getTag()).dismiss();
										}
									});
								}else{
									WinToast.toast(WeiZhangActivity.this, response.getString("msg"));
								}
							}catch(Exception e){
								e.printStackTrace();
								WinToast.toast(WeiZhangActivity.this, R.string.system_reponse_data_error);
							}
						}else{
							WinToast.toast(WeiZhangActivity.this, R.string.system_reponse_data_error);
						}
					}
					
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException e) {
						
					}
				});
	}
	
	@Override
	public void onShowView() {
		
	}

	@Override
	public void onDismissView() {
		
	}

	@Override
	public void refreshViewUI(Object... obj) {
		// ids is reset before the loop so that deselected items drop out; for example, chosen
		// items with ids 12 and 15 yield "12,15".
		this.ids = null;
		
		double dfkje = 0;
		int kf = 0;
		int wzts = 0;
		// Every adapter row is scanned, and only those with isChoose set add to the count, the
		// fine total, the points and ids.
		for(int t = 0; t < adapter.getList().size();t++){
			WeiZhang wz = adapter.getItem(t);
			if(wz.isChoose()){
				wzts++;
				dfkje = FormatUtils.add(dfkje, wz.getWzfk());
				kf += Integer.valueOf(wz.getWzjf());
				
				if(TextUtils.isEmpty(this.ids)){
					this.ids = wz.getId();
				}else{
					this.ids += ("," + wz.getId());
				}
			}
		}
		
		this.check_wzts.setText(String.valueOf(wzts));
		this.check_fkje.setText(FormatUtils.sicenToComm(dfkje));
		this.check_kf.setText(String.valueOf(kf));
	}
}
