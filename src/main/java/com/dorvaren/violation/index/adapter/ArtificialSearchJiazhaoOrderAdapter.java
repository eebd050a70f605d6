/*
 * List adapter for driver-licence query orders. Rows are inflated once and reused through a
 * ViewHolder stored in the view tag. Each order's status selects one of three looks: pending,
 * success with the licence detail block, or failure with a message. Callers append items with
 * addList, and getList returns the backing list itself, so callers can clear or change it
 * directly.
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
import com.dorvaren.violation.index.model.ArtificialSearchJiazhao;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArtificialSearchJiazhaoOrderAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;
	
	/**
	 * The backing list that getCount and getItem read from; addList appends to it and never
	 * replaces it.
	 */
	private ArrayList<ArtificialSearchJiazhao> data = new ArrayList<ArtificialSearchJiazhao>();
	
	private User user;
	
	static class ViewHolder {
		TextView createtime;
		TextView status;
		TextView realname;
		TextView mobile;
		TextView licensestatustips;
		TextView score;
		TextView startdate;
		TextView enddate;
		TextView nexttijian;
		TextView nextqingfen;
		TextView msg;
	}
	
	public ArtificialSearchJiazhaoOrderAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (BaseActivity)context;
		
		user = DorvarenContext.getInstance().getCurrentUser();
	}
	
	public void addList(ArrayList<ArtificialSearchJiazhao> data){
		this.data.addAll(data);
	}
	
	public ArrayList<ArtificialSearchJiazhao> getList(){
		return this.data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ArtificialSearchJiazhao getItem(int position) {
		return data.get(position);
	}

	/**
	 * Every row reports id 0, so the adapter offers no distinct item ids.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * One formatter is shared by all rows and produces the date part only.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		// A recycled view is reused only if it carries a holder, otherwise a new row is inflated
		// and tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.item_artificial_search_jiazhang_order, null);
			holder = new ViewHolder();
			holder.createtime = (TextView)convertView.findViewById(R.id.createtime);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.realname = (TextView)convertView.findViewById(R.id.realname);
			holder.mobile = (TextView)convertView.findViewById(R.id.mobile);
			holder.licensestatustips = (TextView)convertView.findViewById(R.id.licensestatustips);
			holder.score = (TextView)convertView.findViewById(R.id.score);
			holder.startdate = (TextView)convertView.findViewById(R.id.startdate);
			holder.enddate = (TextView)convertView.findViewById(R.id.enddate);
			holder.nexttijian = (TextView)convertView.findViewById(R.id.nexttijian);
			holder.nextqingfen = (TextView)convertView.findViewById(R.id.nextqingfen);
			holder.msg = (TextView)convertView.findViewById(R.id.msg);
			
			convertView.setTag(holder);
		}
		
		final ArtificialSearchJiazhao item = getItem(position);
		
		holder.createtime.setText(item.getCreatetime());
		
		holder.realname.setText(item.getRealname());
		holder.mobile.setText(item.getMobile());
		
		// Status "1" hides both the licence detail block, found two parents above
		// licensestatustips, and the message row.
		if("1".equals(item.getStatus())){
			holder.status.setText("查询中");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_75));
			
			((View)holder.licensestatustips.getParent().getParent()).setVisibility(View.GONE);
			((View)holder.msg.getParent()).setVisibility(View.GONE);
		}else if("2".equals(item.getStatus())){
			// Status "2" shows the detail block and hides the message row.
			holder.status.setText("成功");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_76));
			
			((View)holder.licensestatustips.getParent().getParent()).setVisibility(View.VISIBLE);
			((View)holder.msg.getParent()).setVisibility(View.GONE);
			
			holder.licensestatustips.setText(item.getLicensestatustips());
			holder.score.setText(item.getScore() + "分");
			// The dates arrive as epoch seconds in string form and are multiplied by 1000 to get
			// milliseconds; for example, 86400 becomes 86400000 ms, one day after the epoch. A
			// null or non-numeric value makes Long.valueOf throw.
			holder.startdate.setText(sdf.format(new Date(Long.valueOf(item.getStartdate()) * 1000)));
			holder.enddate.setText(sdf.format(new Date(Long.valueOf(item.getEnddate()) * 1000)));
			holder.nexttijian.setText(sdf.format(new Date(Long.valueOf(item.getNexttijian()) * 1000)));
			holder.nextqingfen.setText(sdf.format(new Date(Long.valueOf(item.getNextqingfen()) * 1000)));
			
			// The tip text is compared with a fixed string: an exact match gets colour 77, and any
			// other text gets colour 75.
			if("正常".equals(item.getLicensestatustips())){
				holder.licensestatustips.setTextColor(mContext.getResources().getColor(R.color.system_text_color_77));
			}else{
				holder.licensestatustips.setTextColor(mContext.getResources().getColor(R.color.system_text_color_75));
			}
		}else{
			// Any status other than "1" or "2", including null, falls here: the detail block is
			// hidden and the message row is shown.
			holder.status.setText("失败");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.system_text_color_75));
			
			((View)holder.licensestatustips.getParent().getParent()).setVisibility(View.GONE);
			((View)holder.msg.getParent()).setVisibility(View.VISIBLE);
			
			holder.msg.setText(item.getMsg());
		}
		
		return convertView;
	}

}
