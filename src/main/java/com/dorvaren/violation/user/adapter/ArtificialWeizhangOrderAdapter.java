/*
 * Binds a list of orders to list rows, turning each order's epoch-seconds creation time into a
 * formatted date and its numeric status code into a Chinese label. Tapping a row that is awaiting
 * payment starts a WeChat payment. Orders are appended through addList and read back by getView
 * via getItem. The row click posts the order number, the current user's token, a millisecond
 * timestamp and its MD5.hexMD5 digest through HttpManager; on a success code it builds a PayReq
 * from the returned requestPayment object and hands it to the IWXAPI created in the constructor. A
 * loading dialog is shown before the request and dismissed when onSuccess runs.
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
import com.dorvaren.violation.user.model.ArtificialWeizhangOrder;
import com.dorvaren.violation.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class ArtificialWeizhangOrderAdapter extends BaseAdapter {

    /**
     * Backing list: addList appends to it and getList returns this same live instance, so changes
     * made through either are seen by getCount and getView. Neither method calls
     * notifyDataSetChanged, so the owner must do that after adding.
     */
    private ArrayList<ArtificialWeizhangOrder> data = new ArrayList<>();

    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Pattern for createtime; SimpleDateFormat formats in the device's default time zone, and this
     * instance is used only from getView.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Fetched once at construction; the click handler reads the token from this same object at tap
     * time.
     */
    private User user;
    private IWXAPI api;

    /**
     * The context must be a BaseActivity because it is cast here and later passed to
     * LoadingDialog, ResultCallback and WinToast; any other Context throws ClassCastException at
     * construction.
     */
    public ArtificialWeizhangOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext=(BaseActivity)context;
        user = DorvarenContext.getInstance().getCurrentUser();

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    public void addList(ArrayList<ArtificialWeizhangOrder> data) {
        this.data.addAll(data);
    }

    public ArrayList<ArtificialWeizhangOrder> getList() {
        return this.data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ArtificialWeizhangOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArtificialWeizhangOrder item = getItem(position);
        ViewHolder viewHolder;
        // A row is reused only if it already carries a ViewHolder tag; otherwise a fresh layout is
        // inflated and its views are looked up once and cached on the tag.
        if (null == convertView || null == convertView.getTag()) {
            convertView = mLayoutInflater.inflate(R.layout.item_artificial_weizhang_order, null);
            viewHolder = new ViewHolder();
            viewHolder.createtime = (TextView) convertView.findViewById(R.id.createtime);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.order_no = (TextView) convertView.findViewById(R.id.order_no);
            viewHolder.car_num = (TextView) convertView.findViewById(R.id.car_num);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.finemoney = (TextView) convertView.findViewById(R.id.finemoney);
            viewHolder.servicemoney = (TextView) convertView.findViewById(R.id.servicemoney);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // createtime holds seconds since the epoch as a string; Long.valueOf parses it and the
        // multiply runs in long arithmetic, so "1600000000" becomes 1600000000000 ms before
        // formatting. A non-numeric value throws NumberFormatException here.
        viewHolder.createtime.setText(sdf.format(new Date(Long.valueOf(item.getCreatetime())*1000)));

        // Status codes 0 to 4 map to cancelled, awaiting payment, processing, completed and
        // refunded. For any other code the label is left untouched, so a recycled row keeps the
        // text it had for its previous item.
        if ("0".equals(item.getStatus())) {
            viewHolder.status.setText("已取消");
        } else if ("1".equals(item.getStatus())) {
            viewHolder.status.setText("待支付");
        } else if ("2".equals(item.getStatus())) {
            viewHolder.status.setText("处理中");
        } else if ("3".equals(item.getStatus())) {
            viewHolder.status.setText("已完成");
        } else if ("4".equals(item.getStatus())) {
            viewHolder.status.setText("已退款");
        }
        viewHolder.order_no.setText(item.getOrder_no());
        viewHolder.car_num.setText(item.getCar_num());
        viewHolder.name.setText(item.getName());
        viewHolder.finemoney.setText(item.getFinemoney()+"元");
        viewHolder.servicemoney.setText(item.getServicemoney()+"元");

        // A new listener replaces the previous one on every bind and captures this position's
        // item, so a recycled row acts on the order it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only orders awaiting payment (status "1") start a payment; taps on rows in any
                // other state do nothing.
                if ("1".equals(item.getStatus())) {
                    LoadingDialog.showProgressDialog(mContext);
                    // Millisecond time as a decimal string; it is sent both as is and as its
                    // MD5.hexMD5 digest.
                    String timestamp = String.valueOf(new Date().getTime());

                    HttpManager.IndexHttp().pay_new(item.getOrder_no(), "app", "YOUR_WECHAT_APP_ID", user.getToken(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(mContext) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            LoadingDialog.dismissProgressDialog();
                            if (null != response) {
                                try {
                                    // A code of "0" means the server has created the payment; the
                                    // requestPayment object then supplies every PayReq field,
                                    // copied key by key, and api.sendReq passes the request to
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
                                        // Any other code shows the server's own msg text.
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
            }
        });

        return convertView;
    }

    /**
     * Caches the row's TextViews so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView createtime;
        TextView status;
        TextView order_no;
        TextView car_num;
        TextView name;
        TextView finemoney;
        TextView servicemoney;
    }

}
