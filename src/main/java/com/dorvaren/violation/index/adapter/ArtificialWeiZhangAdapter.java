/*
 * Binds a list of ArtificialWeiZhang records to rows showing time, place, content, fine, points
 * and service fee, plus a status label and a checkbox. The checkbox is visible only for status
 * "0". Checking it writes the choice into the item through setChoose and then calls
 * refreshUI.refreshViewUI, so the owning screen can recompute from getList. Callers append items
 * with addList and must call notifyDataSetChanged themselves. The context passed in must be a
 * BaseActivity, or the constructor's cast throws ClassCastException.
 */
package com.dorvaren.violation.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.index.model.ArtificialWeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;

public class ArtificialWeiZhangAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;
	/**
	 * Backing list; getList returns this same object, so a caller that mutates it changes what the
	 * adapter shows.
	 */
	private ArrayList<ArtificialWeiZhang> data = new ArrayList<ArtificialWeiZhang>();
	private User user;
	
	/**
	 * Optional callback; when null, a checkbox change only updates the item and nothing else is
	 * refreshed.
	 */
	PopupWindowRefreshUI refreshUI;
	
	/**
	 * Appends without notifying; the list view shows the new rows only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void addList(ArrayList<ArtificialWeiZhang> arrayList){
		data.addAll(arrayList);
	}
	
	public ArrayList<ArtificialWeiZhang> getList(){
		return data;
	}
	
	public ArtificialWeiZhangAdapter(Context context,PopupWindowRefreshUI refreshUI){
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (BaseActivity)context;
		user = DorvarenContext.getInstance().getCurrentUser();
		this.refreshUI = refreshUI;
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
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled view without a ViewHolder tag is treated like no view and is inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_artificial_weizhang, null);
			viewHolder = new ViewHolder();
			viewHolder.wzsj = (TextView)convertView.findViewById(R.id.wzsj);
			viewHolder.wzdd = (TextView)convertView.findViewById(R.id.wzdd);
			viewHolder.wzxw = (TextView)convertView.findViewById(R.id.wzxw);
			viewHolder.status = (TextView)convertView.findViewById(R.id.status);
			viewHolder.is_check = (CheckBox)convertView.findViewById(R.id.is_check);
			viewHolder.wzfk = (TextView)convertView.findViewById(R.id.wzfk);
			viewHolder.wzjf = (TextView)convertView.findViewById(R.id.wzjf);
			viewHolder.serviceCharge = (TextView)convertView.findViewById(R.id.serviceCharge);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ArtificialWeiZhang artificialWeiZhang = getItem(position);
		viewHolder.wzsj.setText(artificialWeiZhang.getTime());
		viewHolder.wzdd.setText(artificialWeiZhang.getAddress());
		viewHolder.wzxw.setText(artificialWeiZhang.getContent());
		viewHolder.wzfk.setText("罚款"+artificialWeiZhang.getPrice()+"元");
		viewHolder.wzjf.setText("扣" + artificialWeiZhang.getScore() + "分");
		// The color and click handler are reset on every bind, so a recycled row always starts
		// from the default look with no listener.
		viewHolder.serviceCharge.setTextColor(mContext.getResources().getColor(R.color.system_text_color_58));
		viewHolder.serviceCharge.setOnClickListener(null);
		viewHolder.serviceCharge.setText("服务费 ："+artificialWeiZhang.getServicemoney()+"元");
		//0待处理（未支付）1已处理，2处理中
		if("0".equals(artificialWeiZhang.getStatus())){
			viewHolder.status.setText("违章未处理");
			viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_75));
			viewHolder.is_check.setVisibility(View.VISIBLE);
		}else if("1".equals(artificialWeiZhang.getStatus())){
			viewHolder.status.setText("违章已处理");
			viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_76));
			viewHolder.is_check.setVisibility(View.INVISIBLE);
		}else if("2".equals(artificialWeiZhang.getStatus())){
			viewHolder.status.setText("违章处理中");
			viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_76));
			viewHolder.is_check.setVisibility(View.INVISIBLE);
		}
		// A new listener is set on every bind, replacing the one captured for the recycled row's
		// earlier position before setChecked below runs.
		viewHolder.is_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes through getItem(position) rather than the captured item; both are the
				// same object as long as data is not reordered.
				getItem(position).setChoose(isChecked);
				if(refreshUI != null)
					refreshUI.refreshViewUI();
			}
		});
		// A recycled checkbox shows this item's choice; set after the listener, so it only
		// repeats this item's own state.
		viewHolder.is_check.setChecked(artificialWeiZhang.isChoose());
		return convertView;
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so findViewById runs only when
	 * a row is inflated.
	 */
	static class ViewHolder {
		TextView wzsj;
		TextView wzdd;
		TextView wzxw;
		TextView status;
		CheckBox is_check;
		TextView wzfk;
		TextView wzjf;
		TextView serviceCharge;		//服务费 
	}
}
