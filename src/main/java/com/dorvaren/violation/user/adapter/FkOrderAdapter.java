/*
 * Lists orders with their fine details and, for unpaid ones, a pay button that fetches WeChat
 * payment parameters from the server and passes them to the WeChat SDK. Orders are appended with
 * addList and bound in getView, each text field copied from the order as a string. Tapping pay
 * posts the order id, the user's openId and unionId, a millisecond timestamp and its MD5.hexMD5
 * digest through HttpManager.UserHttp().ticket_pay. When the reply's code is "0", the
 * requestPayment object becomes a PayReq sent through the IWXAPI created in the constructor;
 * otherwise the server's message or a generic error is shown.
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
import com.dorvaren.violation.user.model.FkOrder;
import com.dorvaren.violation.user.model.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class FkOrderAdapter extends BaseAdapter {

    /**
     * Backing list, shared live with getList; addList appends without calling
     * notifyDataSetChanged, which the owner must then do.
     */
    private ArrayList<FkOrder> data = new ArrayList<>();

    /**
     * Set by casting the constructor's context, so the adapter requires a BaseActivity; it also
     * anchors the loading dialog, callback and toasts.
     */
    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;

    private String productId;

    /**
     * Read once at construction; its openId and unionId are taken from this object when pay is
     * tapped.
     */
    private User user;
    private IWXAPI api;

    public FkOrderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext=(BaseActivity)context;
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

    public void addList(ArrayList<FkOrder> data) {
        this.data.addAll(data);
    }

    public ArrayList<FkOrder> getList() {
        return this.data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FkOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FkOrder item = getItem(position);
        ViewHolder viewHolder;
        // Views are inflated and cached only for rows that lack a ViewHolder tag; tagged rows are
        // rebound in place.
        if (null == convertView || null == convertView.getTag()) {
            convertView = mLayoutInflater.inflate(R.layout.item_fk_order_list, null);
            viewHolder = new ViewHolder();
            viewHolder.addTime = (TextView) convertView.findViewById(R.id.addTime);
            viewHolder.paystatus = (TextView) convertView.findViewById(R.id.paystatus);
            viewHolder.ordersn = (TextView) convertView.findViewById(R.id.ordersn);
            viewHolder.fineCode = (TextView) convertView.findViewById(R.id.fineCode);
            viewHolder.fineDate = (TextView) convertView.findViewById(R.id.fineDate);
            viewHolder.carName = (TextView) convertView.findViewById(R.id.carName);
            viewHolder.fineName = (TextView) convertView.findViewById(R.id.fineName);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            viewHolder.fakuan = (TextView) convertView.findViewById(R.id.fakuan);
            viewHolder.fwf = (TextView) convertView.findViewById(R.id.fwf);
            viewHolder.zhinajin = (TextView) convertView.findViewById(R.id.zhinajin);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.pay = (TextView) convertView.findViewById(R.id.pay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Fine, fee and amount values are shown verbatim, so any unit or formatting must already
        // be in the strings.
        viewHolder.addTime.setText(item.getAddTime());
        viewHolder.paystatus.setText(item.getPaystatus());
        viewHolder.ordersn.setText(item.getOrdersn());
        viewHolder.fineCode.setText(item.getFineCode());
        viewHolder.fineDate.setText(item.getFineDate());
        // Prefix and plate number are concatenated with no separator, e.g. "A" + "12345" gives
        // "A12345".
        viewHolder.carName.setText(item.getPrefix()+item.getPlateNumber());
        viewHolder.fineName.setText(item.getFineName());
        viewHolder.mobile.setText(item.getMobile());
        viewHolder.fakuan.setText(item.getFakuan());
        viewHolder.fwf.setText(item.getFwf());
        viewHolder.zhinajin.setText(item.getZhinajin());
        viewHolder.amount.setText(item.getAmount());

        // ispay "0" shows the pay button; anything else, null included, hides it.
        if ("0".equals(item.getIspay())) {
            viewHolder.pay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pay.setVisibility(View.GONE);
        }
        // Rebinding replaces the listener and captures the current item, so a recycled row pays
        // for the order it now shows.
        viewHolder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showProgressDialog(mContext);
                // Millisecond epoch time as text; the request carries both it and its MD5.hexMD5
                // digest.
                String timestamp = String.valueOf(new Date().getTime());

                HttpManager.UserHttp().ticket_pay(item.getId(),user.getOpenId(),user.getUnionId(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(mContext) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LoadingDialog.dismissProgressDialog();
                        if (null != response) {
                            try {
                                // Code "0" means payment parameters came back; all seven
                                // requestPayment keys are required and are copied into the PayReq
                                // handed to WeChat.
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
     * Caches the row's thirteen views so lookups run only at inflation.
     */
    static class ViewHolder {
        TextView addTime;
        TextView paystatus;
        TextView ordersn;
        TextView fineCode;
        TextView fineDate;
        TextView carName;
        TextView mobile;
        TextView fineName;
        TextView fakuan;
        TextView fwf;
        TextView zhinajin;
        TextView amount;
        TextView pay;
    }


}
