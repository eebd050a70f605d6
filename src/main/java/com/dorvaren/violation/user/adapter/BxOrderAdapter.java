/*
 * Displays orders as read-only list rows, filling each row from an order's time, name, phone, and
 * combined plate prefix and number. Orders are appended through addList, and rows carry no click
 * handling.
 */
package com.dorvaren.violation.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.BxOrder;
import com.dorvaren.violation.user.model.User;

import java.util.ArrayList;

public class BxOrderAdapter extends BaseAdapter {

    /**
     * Live list returned by getList; addList appends without notifying, so the owner calls
     * notifyDataSetChanged afterwards.
     */
    private ArrayList<BxOrder> data = new ArrayList<>();

    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;

    private String productId;

    private User user;

    /**
     * The context is cast to BaseActivity, so any other Context type fails here with
     * ClassCastException.
     */
    public BxOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext=(BaseActivity)context;
        user = DorvarenContext.getInstance().getCurrentUser();
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void addList(ArrayList<BxOrder> data) {
        this.data.addAll(data);
    }

    public ArrayList<BxOrder> getList() {
        return this.data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BxOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BxOrder item = getItem(position);
        ViewHolder viewHolder;
        // A row is reused only when it carries a ViewHolder tag; otherwise it is inflated and its
        // four views are cached on the tag.
        if (null == convertView || null == convertView.getTag()) {
            convertView = mLayoutInflater.inflate(R.layout.item_bx_order_list, null);
            viewHolder = new ViewHolder();
            viewHolder.addTime = (TextView) convertView.findViewById(R.id.addTime);
            viewHolder.canName = (TextView) convertView.findViewById(R.id.canName);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.addTime.setText(item.getAddTime());

        viewHolder.mobile.setText(item.getMobile());
        // Prefix and plate number are joined with no separator, so "A" and "12345" show as
        // "A12345"; a null part prints as "null".
        viewHolder.canName.setText(item.getPrefix()+item.getPlateNumber());
        viewHolder.name.setText(item.getName());
        viewHolder.mobile.setText(item.getMobile());

        return convertView;
    }

    static class ViewHolder {
        TextView addTime;
        TextView canName;
        TextView mobile;
        TextView name;
    }


}
