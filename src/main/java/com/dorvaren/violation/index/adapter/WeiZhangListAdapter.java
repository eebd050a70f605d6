/*
 * Feeds a list view with WeiZhang records, one row each, inflated from item_wei_zhang_list with
 * its views cached in a ViewHolder tag so recycled rows skip the lookups. Each row shows time,
 * place, behaviour, code, fine and points, plus a checkbox that writes its state into the item
 * with setChoose and then calls refreshUI so the host can react. Items whose zxcl is "1" show a
 * service charge with a struck-through reference price, and all others show a red contact notice.
 */
package com.dorvaren.violation.index.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.dorvaren.violation.common.utils.FormatUtils;
import com.dorvaren.violation.index.model.WeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;

public class WeiZhangListAdapter extends BaseAdapter {
    
    private LayoutInflater   mLayoutInflater;
    private BaseActivity     mContext;
    private User             user;
    
    private ArrayList<WeiZhang> data = new ArrayList<WeiZhang>();
    
    PopupWindowRefreshUI refreshUI;
    
    /**
     * The context must be a BaseActivity or the cast below throws ClassCastException; refreshUI
     * may be null, and then checkbox changes are stored in the items but nobody is told.
     */
    public WeiZhangListAdapter(Context context,PopupWindowRefreshUI refreshUI) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = (BaseActivity)context;
        user = DorvarenContext.getInstance().getCurrentUser();
        this.refreshUI = refreshUI;
    }
    
    /**
     * Appends after existing rows and keeps duplicates; it does not notify observers, so the list
     * redraws only once notifyDataSetChanged is called.
     */
    public void addList(ArrayList<WeiZhang> list) {
        data.addAll(list);
    }
    
    /**
     * Returns the live backing list, so callers can read the chosen flags the checkboxes set.
     */
    public ArrayList<WeiZhang> getList() {
        return data;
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
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is treated like no view, and a fresh row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_wei_zhang_list, null);
            holder = new ViewHolder();
            holder.wzsj = (TextView)convertView.findViewById(R.id.wzsj);
            holder.wzdd = (TextView)convertView.findViewById(R.id.wzdd);
            holder.wzxw = (TextView)convertView.findViewById(R.id.wzxw);
            holder.wfdm = (TextView)convertView.findViewById(R.id.wfdm);
            holder.is_check = (CheckBox)convertView.findViewById(R.id.is_check);
            holder.wzfk = (TextView)convertView.findViewById(R.id.wzfk);
            holder.wzjf = (TextView)convertView.findViewById(R.id.wzjf);
            holder.serviceCharge = (TextView)convertView.findViewById(R.id.serviceCharge);
            holder.serviceCharge1 = (TextView)convertView.findViewById(R.id.serviceCharge1);
            holder.serviceCharge2 = (TextView)convertView.findViewById(R.id.serviceCharge2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        WeiZhang wz = getItem(position);
        holder.wzsj.setText(wz.getWzsj());
        holder.wzdd.setText(wz.getWzdd());
        holder.wzxw.setText(wz.getWzxw());
        holder.wfdm.setText("违法代码："+wz.getWfdm());
        holder.wzfk.setText("罚款"+wz.getWzfk()+"元");
        holder.wzjf.setText("扣"+wz.getWzjf()+"分");
        
        /**
         * 设置选择
         * */
        holder.is_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the position captured at bind time; the listener is replaced on every bind,
                // so a recycled checkbox writes to the item it now shows.
                getItem(position).setChoose(isChecked);
               
                // setChecked during binding also reaches this point when a recycled box's old
                // state differs, so refreshViewUI can run from inside getView.
                if (refreshUI != null) {
                    refreshUI.refreshViewUI();
                }
            }
        });
        // A recycled checkbox shows this item's choice; set after the listener, so it only
        // repeats this item's own state.
        holder.is_check.setChecked(wz.isChoose());
        
        // A null zxcl takes the else branch here instead of throwing.
        if("1".equals(wz.getZxcl())){
            holder.serviceCharge1.setVisibility(View.VISIBLE);
            holder.serviceCharge2.setVisibility(View.VISIBLE);
            holder.serviceCharge.setTextColor(mContext.getResources().getColor(R.color.system_text_color_58));
            // Drops the click listener a recycled row may still carry from the else branch.
            holder.serviceCharge.setOnClickListener(null);
            holder.serviceCharge.setText("服务费 ：");
            holder.serviceCharge1.setPaintFlags(holder.serviceCharge1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The struck-through label shows FormatUtils.add2 applied to the service charge and
            // 30, while the VIP label shows the charge itself, e.g. a charge of 20 gives "VIP20元".
            holder.serviceCharge1.setText("原价"+FormatUtils.add2(wz.getServiceCharge(), 30));
            holder.serviceCharge2.setText("VIP"+wz.getServiceCharge()+"元");
        }else {
            // Hiding both price labels keeps a row recycled from the "1" branch from showing stale
            // prices; its strike-through flag stays set but is not visible.
            holder.serviceCharge1.setVisibility(View.GONE);
            holder.serviceCharge2.setVisibility(View.GONE);
            holder.serviceCharge.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.serviceCharge.setText("如需办理联系客服");
            holder.serviceCharge.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                }
            });
        }
        return convertView;
    }
    
    /**
     * Per-row view cache, stored as the row's tag and read back for recycled rows.
     */
    static class ViewHolder {
        TextView wzsj, serviceCharge,serviceCharge1,serviceCharge2;
        TextView wzdd, wzxw, wfdm, wzfk, wzjf;
        CheckBox is_check;
    }
    
}
