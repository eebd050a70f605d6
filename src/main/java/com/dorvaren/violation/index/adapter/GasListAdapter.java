/*
 * Lists gas stations, each row with a logo, name, a distance and address line, oil grade, official
 * price and actual price. The row's button opens GasDetailActivity with that row's GasInfo in the
 * "data" extra. The logo is loaded through the host activity's bind method, using the URL from
 * ImageUtils.getImageUrl. productId has a getter and setter, but binding never reads it. The
 * context must be a BaseActivity, or the constructor's cast fails.
 */
package com.dorvaren.violation.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.index.activity.GasDetailActivity;
import com.dorvaren.violation.index.model.GasInfo;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;

/**
 * 油站列表
 */
public class GasListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;
	private ArrayList<GasInfo> data = new ArrayList<GasInfo>();
	private User user;
	
	/**
	 * Held only for callers through its getter and setter; getView never reads it.
	 */
	private String productId;	//商品Id
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged.
	 */
	public void addList(ArrayList<GasInfo> arrayList){
		data.addAll(arrayList);
	}
	
	public ArrayList<GasInfo> getList(){
		return data;
	}
	
	public GasListAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (BaseActivity)context;
		user = DorvarenContext.getInstance().getCurrentUser();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GasInfo getItem(int position) {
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
		// A recycled view lacking a ViewHolder tag is inflated anew.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_gas_list, null);
			viewHolder = new ViewHolder();
			viewHolder.gasLogoSmall = (ImageView)convertView.findViewById(R.id.gasLogoSmall);
			viewHolder.gasName = (TextView)convertView.findViewById(R.id.gasName);
			viewHolder.distance = (TextView)convertView.findViewById(R.id.distance);
			viewHolder.oilNo = (TextView)convertView.findViewById(R.id.oilNo);
			viewHolder.priceOfficial = (TextView)convertView.findViewById(R.id.priceOfficial);
			viewHolder.price = (TextView)convertView.findViewById(R.id.price);
			viewHolder.btn_take = (TextView)convertView.findViewById(R.id.btn_take);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final GasInfo item = getItem(position);
		// Called on every bind, so a recycled ImageView is pointed at the current item's logo URL.
		mContext.bind(viewHolder.gasLogoSmall, ImageUtils.getImageUrl(item.getGasLogoSmall()));
		viewHolder.gasName.setText(item.getGasName());
		// Builds one line, for example distance 1.2, county A and address B give "1.2公里 | A-B".
		viewHolder.distance.setText(item.getDistance()+"公里 | "+item.getCountyName()+"-"+item.getGasAddress());
		// The grade gets "#" appended, so oilNo 92 shows "92#".
		viewHolder.oilNo.setText(item.getOilNo()+"#");
		viewHolder.priceOfficial.setText("¥"+item.getPriceOfficial());
		// Set as given, without the "¥" prefix used for the official price.
		viewHolder.price.setText(item.getPrice());
		
		// Replaced on every bind; the captured item makes a click open the row's current station,
		// not one from an earlier bind.
		viewHolder.btn_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GasDetailActivity.class);
				intent.putExtra("data",item);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView gasLogoSmall;			//Logo
		TextView gasName;					//油站名称
		TextView distance;				//距离
		
		TextView oilNo;						//油号
		TextView priceOfficial;					//官方价格
		TextView price;						//实际价格
		TextView btn_take;					//立即加油
	}
}
