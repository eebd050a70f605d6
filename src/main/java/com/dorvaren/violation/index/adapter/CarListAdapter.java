/*
 * Shows the user's cars, each row with the plate as prefix plus number and a tips line. The tips
 * line is either a red message when isdetail is "0" or a grey summary of violation count, points
 * and fines. The isSearch flag picks the row mode. Search mode shows a button that opens
 * WeiZhangActivity with the car, or, when the host's isSystemSearch is false, toasts, opens
 * ArtificialSearchWeizhangActivity and finishes the host. Edit mode shows edit and delete buttons.
 * A confirmed delete calls delCar and, on code "0", removes the row and broadcasts
 * "action_message_refresh_car_list".
 */
package com.dorvaren.violation.index.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.ShowSystemDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangActivity;
import com.dorvaren.violation.index.activity.CarListActivity;
import com.dorvaren.violation.index.activity.EditCarActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CarListAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private ArrayList<Car> data = new ArrayList<Car>();
	private CarListActivity mContext;
	/**
	 * Defaults to true. setSearch affects only rows bound afterwards, so the caller must call
	 * notifyDataSetChanged to redraw the rows already shown.
	 */
	private boolean isSearch = true;   //是直接查询，还是修改
	/**
	 * Captured once in the constructor; delete requests send this reference's unionId.
	 */
	private User user;

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public void addList(ArrayList<Car> arrayList){
		data.addAll(arrayList);
	}
	
	public ArrayList<Car> getList(){
		return data;
	}
	
	public CarListAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (CarListActivity)context;
		user = DorvarenContext.getInstance().getCurrentUser();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Car getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled view without a ViewHolder tag gets a fresh inflate.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_car_list, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			viewHolder.tips = (TextView)convertView.findViewById(R.id.tips);
			viewHolder.edit_layout = (LinearLayout)convertView.findViewById(R.id.edit_layout);
			viewHolder.btn_edit = (LinearLayout)convertView.findViewById(R.id.btn_edit);
			viewHolder.btn_delete = (LinearLayout)convertView.findViewById(R.id.btn_delete);
			viewHolder.btn_search = (TextView)convertView.findViewById(R.id.btn_search);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Car car = getItem(position);
		
		viewHolder.name.setText(car.getPrefix() + car.getPlateNumber());

		// Only the exact string "0" selects the red message. Any other value, including null,
		// fills format fragment_index_9 with count, points and fines, in that order.
		if("0".equals(car.getIsdetail())){
			viewHolder.tips.setTextColor(mContext.getResources().getColor(R.color.red));
			viewHolder.tips.setText(car.getMsg());
		} else {
			viewHolder.tips.setTextColor(mContext.getResources().getColor(R.color.color_grey_888888));
			viewHolder.tips.setText(String.format(mContext.getString(R.string.fragment_index_9),car.getWzts(),car.getWzjfhj(),car.getWzfkhj()));
		}
		
		// Both branches set the visibility of both areas, so a row recycled from the other mode is
		// corrected. Listeners left from the other mode stay attached but hidden.
		if(isSearch){
			viewHolder.edit_layout.setVisibility(View.GONE);
			viewHolder.btn_search.setVisibility(View.VISIBLE);
			viewHolder.btn_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isSystemSearch is read when the button is clicked, not when the row is
					// bound.
					if(mContext.isSystemSearch){	//交管系统查询
						Intent intent = new Intent(mContext, WeiZhangActivity.class);
						intent.putExtra("data", car);
						mContext.startActivity(intent);
					}else{						//人工查询
						WinToast.toast(mContext, "交管系统升级,针对会员推出人工查违章功能!");
						Intent intent = new Intent(mContext,ArtificialSearchWeizhangActivity.class);
						mContext.startActivity(intent);
						// Finishing the host removes the car list from the back stack once the
						// manual search screen opens.
						mContext.finish();
					}
				}
			});
		} else {
			viewHolder.edit_layout.setVisibility(View.VISIBLE);
			viewHolder.btn_search.setVisibility(View.GONE);
			viewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, EditCarActivity.class);
					intent.putExtra("data", car);
					mContext.startActivity(intent);
				}
			});
			viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowSystemDialog.ShowConfirmDialog(mContext, "确定删除此车辆吗?", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Relies on the clicked view's tag holding the confirmation Dialog.
							Dialog dialog = (Dialog)v.getTag();
							dialog.dismiss();
							LoadingDialog.showProgressDialog(mContext);
							// The server receives the same millisecond timestamp string twice,
							// once plain and once as its MD5 hex.
							String time = String.valueOf(new Date().getTime());
							HttpManager.IndexHttp().delCar(user.getUnionId(), car.getId(), time, MD5.hexMD5(time),new ResultCallback(mContext) {
								@Override
								public void onSuccess(JSONObject response) {
									LoadingDialog.dismissProgressDialog();
									if (null != response) {
										try {
											if ("0".equals(response.getString("code"))) {
												WinToast.toast(mContext, "删除成功");
												// Removes by the position captured at bind time, so
												// the list must not change while the request is in
												// flight.
												data.remove(position);
												notifyDataSetChanged();
												
												//通知刷新车辆列表
												Intent bbsIntent = new Intent();
												// Lets other screens registered for this action
												// reload their car lists.
												bbsIntent.setAction("action_message_refresh_car_list");
												mContext.sendBroadcast(bbsIntent);
											} else {
												WinToast.toast(mContext, response.getString("msg"));
											}
										} catch (Exception e) {
											e.printStackTrace();
											WinToast.toast(mContext, R.string.system_reponse_data_error);
										}
									} else {
										// A null response also gets the data-error toast, and
										// nothing is removed.
										WinToast.toast(mContext, R.string.system_reponse_data_error);
									}
								}
							});
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel only dismisses the dialog, and no request is sent.
							Dialog dialog = (Dialog)v.getTag();
							dialog.dismiss();
						}
					});
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView tips;
		
		LinearLayout edit_layout;
		
		LinearLayout btn_edit;
		LinearLayout btn_delete;
		
		TextView btn_search;
	}
}
