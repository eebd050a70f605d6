/*
 * Shows a read-only list of ArtificialWeiZhang items, one row each, with time, points, fine,
 * service fee, reason and place. Items are appended with addList, and the caller triggers the
 * redraw. Rows carry no listeners. The context must be a BaseActivity, or the constructor's cast
 * fails.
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
import com.dorvaren.violation.index.model.ArtificialWeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;

public class ArtificialWeizhangDetailForSureAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	
	private BaseActivity mContext;
	
	/**
	 * getList hands out this list itself, not a copy.
	 */
	private ArrayList<ArtificialWeiZhang> data = new ArrayList<ArtificialWeiZhang>();

	private User user;
	
	/**
	 * Does not notify; call notifyDataSetChanged afterwards for the rows to appear.
	 */
	public void addList(ArrayList<ArtificialWeiZhang> arrayList){
		data.addAll(arrayList);
	}
	
	public ArrayList<ArtificialWeiZhang> getList(){
		return data;
	}
	
	public ArtificialWeizhangDetailForSureAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (BaseActivity)context;
		user = DorvarenContext.getInstance().getCurrentUser();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ArtificialWeiZhang getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it follows the position rather than the item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled view lacking a ViewHolder tag is inflated afresh rather than reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_artificial_weizhang_detail_for_sure, null);
			viewHolder = new ViewHolder();
			
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
			viewHolder.score = (TextView)convertView.findViewById(R.id.score);
			viewHolder.price = (TextView)convertView.findViewById(R.id.price);
			viewHolder.servicemoney = (TextView)convertView.findViewById(R.id.servicemoney);
			viewHolder.content = (TextView)convertView.findViewById(R.id.content);
			viewHolder.address = (TextView)convertView.findViewById(R.id.address);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ArtificialWeiZhang item = getItem(position);
		viewHolder.time.setText(item.getTime());
		// Units are appended as plain text, for example score 3 shows "3分" and price 200 shows
		// "200元".
		viewHolder.score.setText(item.getScore()+"分");
		viewHolder.price.setText(item.getPrice()+"元");
		viewHolder.servicemoney.setText(item.getServicemoney()+"元");
		viewHolder.content.setText(item.getContent());
		viewHolder.address.setText(item.getAddress());
		
		return convertView;
	}

	/**
	 * Holds the looked-up child views, kept as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView time;			//违章时间
		TextView score;			//违章记分
		TextView price;			//罚款金额
		TextView servicemoney;	//服务费
		TextView content;			//违章原因
		TextView address;			//违章地点
	}

}
