/*
 * List adapter for violation query orders, using the same holder reuse pattern as the licence
 * order adapter. Each order's status decides which rows are visible: pending hides both remarks
 * and the button row, success shows the button, and failure shows the remarks. The button opens
 * ArtificialWeizhangDetailActivity with the bound item.
 */
package com.dorvaren.violation.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.ArtificialWeizhangDetailActivity;
import com.dorvaren.violation.index.model.ArtificialSearchWeizhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;

public class ArtificialSearchWeizhangOrderAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;
	
	/**
	 * The backing list, which only grows through addList; getList hands the same list to callers.
	 */
	private ArrayList<ArtificialSearchWeizhang> data = new ArrayList<ArtificialSearchWeizhang>();
	
	private User user;
	
	static class ViewHolder {
		TextView createtime;
		TextView status;
		TextView order_no;
		TextView car_num;
		TextView remarks;
		TextView btn_take;
	}
	
	public ArtificialSearchWeizhangOrderAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (BaseActivity)context;
		
		user = DorvarenContext.getInstance().getCurrentUser();
	}
	
	public void addList(ArrayList<ArtificialSearchWeizhang> data){
		this.data.addAll(data);
	}
	
	public ArrayList<ArtificialSearchWeizhang> getList(){
		return this.data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ArtificialSearchWeizhang getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		// A recycled view without a holder tag is treated like a missing one, and a fresh row is
		// inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.item_artificial_search_weizhang_order, null);
			holder = new ViewHolder();
			holder.createtime = (TextView)convertView.findViewById(R.id.createtime);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.order_no = (TextView)convertView.findViewById(R.id.order_no);
			holder.car_num = (TextView)convertView.findViewById(R.id.car_num);
			holder.remarks = (TextView)convertView.findViewById(R.id.remarks);
			holder.btn_take = (TextView)convertView.findViewById(R.id.btn_take);
			
			convertView.setTag(holder);
		}
		
		final ArtificialSearchWeizhang item = getItem(position);
		
		holder.createtime.setText(item.getCreatetime());
		
		holder.order_no.setText(item.getOrder_no());
		holder.car_num.setText(item.getCar_num());
		
		// Visibility is set on the parents of remarks and btn_take, so the labels next to them are
		// shown or hidden with them.
		if("1".equals(item.getStatus())){
			holder.status.setText("查询中");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_75));
			
			((View)holder.remarks.getParent()).setVisibility(View.GONE);
			((View)holder.btn_take.getParent()).setVisibility(View.GONE);
		}else if("2".equals(item.getStatus())){
			holder.status.setText("成功");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_76));
			
			((View)holder.remarks.getParent()).setVisibility(View.GONE);
			((View)holder.btn_take.getParent()).setVisibility(View.VISIBLE);
		}else{
			holder.status.setText("失败");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_75));
			
			// Remarks text is written only for failed orders; in the other branches its row is
			// hidden, so text left over from a reused row is not visible.
			holder.remarks.setText(item.getRemarks());
			
			((View)holder.remarks.getParent()).setVisibility(View.VISIBLE);
			((View)holder.btn_take.getParent()).setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind, even when the button row is hidden, so a
		// recycled row always opens the item now bound to it.
		holder.btn_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ArtificialWeizhangDetailActivity.class);
				// The whole item goes into the "data" extra, which compiles only because the model
				// type is Serializable or Parcelable.
				intent.putExtra("data", item);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
