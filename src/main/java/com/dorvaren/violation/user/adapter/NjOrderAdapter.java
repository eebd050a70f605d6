/*
 * Binds NjOrder records to list rows and lets the user pay an unpaid order through the WeChat Open
 * SDK. getView builds each row once and caches its views in a ViewHolder stored as the view's tag.
 * On every bind it refills all text and resets visibility, since recycled rows keep the previous
 * row's state. A click on the pay button shows a loading dialog and sends the order id, the
 * current user's ids and a timestamp to examinepay. It then turns the returned requestPayment
 * object into a PayReq for the SDK.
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
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.NjOrder;
import com.dorvaren.violation.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class NjOrderAdapter extends BaseAdapter {

    /**
     * Rows in display order. addList only appends, and getList returns this same list, so edits
     * made through it change what the adapter shows.
     */
    private ArrayList<NjOrder> data = new ArrayList<NjOrder>();
    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    private String productId;
    private IWXAPI api;
    private User user;

    /**
     * The context is cast to BaseActivity and later used for the dialog, toasts and callback, so
     * any other Context throws ClassCastException here. The user is read once, so a later change
     * of current user is not seen by this adapter.
     */
    public NjOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = (BaseActivity) context;
        user = DorvarenContext.getInstance().getCurrentUser();
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so for appended rows to appear.
     */
    public void addList(ArrayList<NjOrder> list) {
        data.addAll(list);
    }

    public ArrayList<NjOrder> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NjOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a holder tag is inflated anew, so the cast in the else branch
        // only meets views this method tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_nj_order_list, null);
            holder = new ViewHolder();
            holder.addTime = (TextView) convertView.findViewById(R.id.addTime);
            holder.paystatus = (TextView) convertView.findViewById(R.id.paystatus);
            holder.canName = (TextView) convertView.findViewById(R.id.canName);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.kuaidi = (TextView) convertView.findViewById(R.id.kuaidi);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.pay = (TextView) convertView.findViewById(R.id.pay);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NjOrder item = getItem(position);
        holder.addTime.setText(item.getAddTime());
        holder.paystatus.setText(item.getPaystatus());
        holder.mobile.setText(item.getMobile());
        // Prefix and plate number are joined with no separator, e.g. "A" and "12345" give
        // "A12345".
        holder.canName.setText(item.getPrefix() + item.getPlateNumber());
        holder.name.setText(item.getName());
        holder.amount.setText(item.getAmount());
        holder.mobile.setText(item.getMobile());
        // Only an ispay of exactly "8" shows the parent row of the kuaidi text; any other value,
        // null included, hides it.
        if ("8".equals(item.getIspay())) {
            ((View) holder.kuaidi.getParent()).setVisibility(View.VISIBLE);
            holder.kuaidi.setText(item.getKuaidi());
        } else {
            ((View) holder.kuaidi.getParent()).setVisibility(View.GONE);
        }
        // The pay button shows only for ispay "0". Both branches set visibility so a recycled row
        // never keeps the last row's state.
        if ("0".equals(item.getIspay())) {
            holder.pay.setVisibility(View.VISIBLE);
        } else {
            holder.pay.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so a click pays the order now at this position,
        // held in the final item.
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showProgressDialog(mContext);
                // The timestamp text and the value MD5.hexMD5 returns for that same text are both
                // sent, so they come from one reading of the clock.
                String ttimestamp = String.valueOf(new Date().getTime());
                HttpManager.UserHttp().examinepay(item.getId(), user.getOpenId(), user.getUnionId(), ttimestamp, MD5.hexMD5(ttimestamp), new ResultCallback(mContext) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Dismissed before parsing so each branch below leaves the dialog closed.
                        LoadingDialog.dismissProgressDialog();
                        if (result != null) {
                            try {
                                if ("0".equals(result.getString("code"))) {
                                    JSONObject requestPayment = result.getJSONObject("requestPayment");
                                    // Fields are copied from the lowercase keys of requestPayment.
                                    // A missing key throws before sendReq, so the catch below
                                    // shows the data error and the SDK never gets a partly filled
                                    // request.
                                    PayReq request = new PayReq();
                                    request.appId = requestPayment.getString("appid");
                                    request.partnerId = requestPayment.getString("partnerid");
                                    request.prepayId = requestPayment.getString("prepayid");
                                    request.packageValue = requestPayment.getString("package");
                                    request.nonceStr = requestPayment.getString("noncestr");
                                    request.timeStamp = requestPayment.getString("timestamp");
                                    request.sign = requestPayment.getString("sign");
                                    api.sendReq(request);
                                } else {
                                    WinToast.toast(mContext, result.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(mContext, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(mContext, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                });
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private TextView addTime;
        private TextView paystatus;
        private TextView canName;
        private TextView mobile;
        private TextView name;
        private TextView kuaidi;
        private TextView amount;
        private TextView pay;
    }
}
