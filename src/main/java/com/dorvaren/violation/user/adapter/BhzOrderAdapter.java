/*
 * Shows orders in list rows and, for unpaid ones, offers a pay button that asks the server for
 * WeChat payment parameters and forwards them to the WeChat SDK. Orders arrive through addList,
 * and each row's text comes straight from the order's string fields without reformatting. Tapping
 * pay sends the order id, the current user's openId and unionId, a millisecond timestamp and its
 * MD5.hexMD5 digest through HttpManager.UserHttp().licensepay. A success code turns the returned
 * requestPayment object into a PayReq, sent through the IWXAPI built in the constructor; otherwise
 * the server's message or a generic error is shown.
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
import com.dorvaren.violation.user.activity.BhzOrderActivity;
import com.dorvaren.violation.user.model.BhzOrder;
import com.dorvaren.violation.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class BhzOrderAdapter extends BaseAdapter {

    /**
     * Live list shared with getList; addList appends without notifying, so the owner calls
     * notifyDataSetChanged after adding.
     */
    private ArrayList<BhzOrder> data = new ArrayList<>();

    /**
     * The constructor casts its context to BhzOrderActivity, so the adapter requires that
     * activity; it also anchors the loading dialog, callback and toasts.
     */
    private BhzOrderActivity mContext;
    private LayoutInflater mLayoutInflater;

    private String productId;

    /**
     * Captured once when the adapter is built; openId and unionId are read from it when pay is
     * tapped.
     */
    private User user;
    private IWXAPI api;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    public BhzOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext=(BhzOrderActivity)context;
        user = DorvarenContext.getInstance().getCurrentUser();

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void addList(ArrayList<BhzOrder> data) {
        this.data.addAll(data);
    }

    public ArrayList<BhzOrder> getList() {
        return this.data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BhzOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BhzOrder item = getItem(position);
        ViewHolder viewHolder;
        // Rows without a ViewHolder tag are inflated fresh and get their views cached; tagged rows
        // are reused as they are.
        if (null == convertView || null == convertView.getTag()) {
            convertView = mLayoutInflater.inflate(R.layout.item_bhz_order_list, null);
            viewHolder = new ViewHolder();
            viewHolder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            viewHolder.paystatus = (TextView) convertView.findViewById(R.id.paystatus);
            viewHolder.licensenumber = (TextView) convertView.findViewById(R.id.licensenumber);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            viewHolder.startdate = (TextView) convertView.findViewById(R.id.startdate);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.pay = (TextView) convertView.findViewById(R.id.pay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These values are shown exactly as the order holds them, so times, status and amount must
        // arrive already formatted as strings.
        viewHolder.create_time.setText(item.getCreate_time());
        viewHolder.startdate.setText(item.getStartdate());
        viewHolder.paystatus.setText(item.getPaystatus());
        viewHolder.licensenumber.setText(item.getLicensenumber());

        viewHolder.mobile.setText(item.getMobile());
        viewHolder.name.setText(item.getName());
        viewHolder.amount.setText(item.getAmount());

        // The pay button appears only when ispay is "0"; any other value, including null, hides
        // it.
        if ("0".equals(item.getIspay())) {
            viewHolder.pay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pay.setVisibility(View.GONE);
        }
        // The listener is rebound on every call and captures this row's current item, so a
        // recycled row pays for the order it now shows; a hidden button cannot be tapped.
        viewHolder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showProgressDialog(mContext);
                // Millisecond epoch time as text, sent along with its MD5.hexMD5 digest.
                String timestamp = String.valueOf(new Date().getTime());

                HttpManager.UserHttp().licensepay(item.getId(),user.getOpenId(),user.getUnionId(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(mContext) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LoadingDialog.dismissProgressDialog();
                        if (null != response) {
                            try {
                                // On code "0" the requestPayment object must carry all seven keys;
                                // each is copied into the PayReq and the request is passed to
                                // WeChat.
                                if ("0".equals(response.getString("code"))) {
                                    JSONObject jsonObject = response.getJSONObject("requestPayment");
                                    PayReq req = new PayReq();
                                    req.appId = jsonObject.getString("appid");
                                    req.partnerId = jsonObject.getString("partnerid");
                                    req.prepayId = jsonObject.getString("prepayid");
                                    req.packageValue = jsonObject.getString("package");
                                    req.nonceStr = jsonObject.getString("noncestr");
                                    req.timeStamp = jsonObject.getString("timestamp");
                                    req.sign = jsonObject.getString("sign");
                                    api.sendReq(req);
                                } else {
                                    // Other codes show the server's msg.
                                    WinToast.toast(mContext, response.getString("msg"));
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

    /**
     * Holds the row's eight views so lookups run once per inflation.
     */
    static class ViewHolder {
        TextView create_time;
        TextView paystatus;
        TextView licensenumber;
        TextView name;
        TextView mobile;
        TextView startdate;
        TextView amount;
        TextView pay;
    }


}
