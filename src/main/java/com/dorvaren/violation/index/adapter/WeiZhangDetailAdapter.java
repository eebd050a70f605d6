/*
 * Shows a read-only list of WeiZhang records, one row each, with time, place, behaviour and the
 * code prefixed by "违法代码：". Items are appended with addList, and the caller must call
 * notifyDataSetChanged. The context must be a BaseActivity, or the cast fails. The user read in
 * the constructor is not used when binding rows.
 */
package com.dorvaren.violation.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.index.model.WeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;

public class WeiZhangDetailAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;
	/**
	 * getList returns this same list, so outside changes show up at the next redraw.
	 */
	private ArrayList<WeiZhang> data = new ArrayList<WeiZhang>();
	private User user;
	
	/**
	 * Appends only; rows appear once the caller notifies the adapter.
	 */
	public void addList(ArrayList<WeiZhang> arrayList){
		data.addAll(arrayList);
	}
	
	public ArrayList<WeiZhang> getList(){
		return data;
	}
	
	public WeiZhangDetailAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (BaseActivity)context;
		user = DorvarenContext.getInstance().getCurrentUser();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public WeiZhang getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled view without a ViewHolder tag is inflated afresh rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_wei_zhang_detail, null);
			viewHolder = new ViewHolder();
			
			viewHolder.wzsj = (TextView)convertView.findViewById(R.id.wzsj);
			viewHolder.wzdd = (TextView)convertView.findViewById(R.id.wzdd);
			viewHolder.wzxw = (TextView)convertView.findViewById(R.id.wzxw);
			viewHolder.wfdm = (TextView)convertView.findViewById(R.id.wfdm);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		WeiZhang item = getItem(position);
		viewHolder.wzsj.setText(item.getWzsj());
		viewHolder.wzdd.setText(item.getWzdd());
		viewHolder.wzxw.setText(item.getWzxw());
		// The code is shown after a fixed label, for example "违法代码：" followed by the value of
		// getWfdm.
		viewHolder.wfdm.setText("违法代码："+item.getWfdm());
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView wzsj;			//违章时间
		TextView wzdd;			//违章地点
		TextView wzxw;			//违章行为
		TextView wfdm;			//违法代码
	}
}
