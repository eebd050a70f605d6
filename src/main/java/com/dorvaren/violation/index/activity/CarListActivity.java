/*
 * Shows the user's saved cars in a list under a banner sized to the screen width. It reloads the
 * list from the server whenever the screen starts, and again when an add-car screen returns result
 * 222. A header button flips the adapter's search flag and the button's label. A one-time config
 * request at creation sets isSystemSearch from the server's system_run_type.
 */
package com.dorvaren.violation.index.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.adapter.CarListAdapter;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class CarListActivity extends BaseActivity {

	/**
	 * Current user, whose open id and union id identify whose cars getCarList fetches.
	 */
	private User user;
	private TextView btn_add_car;
	private TextView btn_edit_car;

	private CarListAdapter adapter;

	private ImageView banner;
	private ListView car_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list, true);
		banner = (ImageView) findViewById(R.id.banner);
		car_list = (ListView) findViewById(R.id.car_list);
		btn_add_car = (TextView) findViewById(R.id.btn_add_car);
		btn_edit_car = (TextView) findViewById(R.id.btn_edit_car);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner
				.getLayoutParams();
		// Keeps the 792:354 width-to-height ratio using integer math; a 1080-pixel-wide display
		// gives 354*1080/792 = 482.
		params.height = 354 * ScreenUtil.getDisplayWidth() / 792;
		banner.setLayoutParams(params);

		user = DorvarenContext.getInstance().getCurrentUser();
		adapter = new CarListAdapter(this);
		car_list.setAdapter(adapter);
		((View) btn_add_car.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(CarListActivity.this,
								AddCarActivity.class);
						// The add screen is started for a result; onActivityResult reacts to its
						// result code, not to this request code.
						startActivityForResult(intent, 111);
					}
				});
		((View) btn_edit_car.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each tap inverts the adapter flag and swaps the label, then notifies the
						// adapter so rows redraw in the new mode.
						if(CarListActivity.this.adapter.isSearch()){
							CarListActivity.this.adapter.setSearch(false);
							CarListActivity.this.btn_edit_car.setText("取消编辑");
							CarListActivity.this.adapter.notifyDataSetChanged();
						}else{
							CarListActivity.this.adapter.setSearch(true);
							CarListActivity.this.btn_edit_car.setText("编辑车辆");
							CarListActivity.this.adapter.notifyDataSetChanged();
						}
					}
				});
		// The config is fetched once per creation, while the car list is fetched in onStart, so it
		// refreshes on every return to this screen.
		getConfig();
	}

	public void clickPhone(View v){
		// Dials nothing directly: the tapped TextView's text becomes a "tel:" URI opened with
		// ACTION_VIEW.
		String number = "tel:" + ((TextView) v).getText().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getCarList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 222 triggers a reload; any other result leaves the list as is until the
		// next onStart.
		if(resultCode==222){
			getCarList();
		}
	}

	private void getCarList(){
		String curTime = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().getcarlist(user.getOpenId(), user.getUnionId(), curTime, MD5.hexMD5(curTime), new ResultCallback(CarListActivity.this) {

			@Override
			public void onSuccess(JSONObject result) {
				if (result!=null) {
					try{
						if("0".equals(result.getString("code"))){
							String s=result.getString("cars");
							Gson gson= new Gson();
							ArrayList<Car> res;
							// Gson parses the "cars" string into a list of Car; a JSON null yields
							// null, and the list is then left unchanged.
							res= gson.fromJson(s, new TypeToken<List<Car>>(){}.getType());
							if(res!=null){
								// Clearing before adding replaces the contents, so repeated loads
								// never duplicate cars.
								CarListActivity.this.adapter.getList().clear();
								CarListActivity.this.adapter.addList(res);
								CarListActivity.this.adapter.notifyDataSetChanged();
							}
						}else{
							WinToast.toast(CarListActivity.this, result.getString("msg"));
						}
					}catch (Exception e){
						e.printStackTrace();
						WinToast.toast(CarListActivity.this, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(CarListActivity.this, R.string.system_reponse_data_error);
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
	/**
	 * Defaults to true until getConfig succeeds, so it keeps that value if the config request
	 * fails or returns a non-"0" code.
	 */
	public boolean isSystemSearch=true;//查询类型 true:聚合  false:百姓

	private void getConfig(){
		String curTime = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().systemconfig(curTime, MD5.hexMD5(curTime), new ResultCallback(CarListActivity.this) {

			@Override
			public void onSuccess(JSONObject result) {
				LoadingDialog.dismissProgressDialog();
				if (result!=null) {
					try{
						if("0".equals(result.getString("code"))){
							JSONObject data=result.getJSONObject("data");
							// A non-numeric or missing value throws here and shows the data-error
							// toast, leaving isSystemSearch unchanged.
							int systemRunType= Integer.valueOf(data.getString("system_run_type"));
							if(systemRunType==1){
								//配置项 system_run_type 设为 1 则是 百姓 运行方案
								isSystemSearch=false;
							}else{
								//配置项 system_run_type 为其他值则是 聚合 运行方案
								isSystemSearch = true;
							}
						}
					}catch (Exception e){
						e.printStackTrace();
						WinToast.toast(CarListActivity.this, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(CarListActivity.this, R.string.system_reponse_data_error);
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
}
