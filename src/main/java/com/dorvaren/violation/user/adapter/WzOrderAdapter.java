/*
 * Shows WzOrder records as list rows with counts, fine, service fee and amount, and starts a
 * WeChat Open SDK payment for rows still unpaid. Each row inflates once and keeps its TextViews in
 * a ViewHolder set as the view's tag. It is refilled on every bind because the list reuses rows.
 * Tapping pay opens a loading dialog and calls paydo2 with the order id, the current user's open
 * and union ids and a timestamp pair. On a code of "0" it builds a PayReq from the response's
 * requestPayment object and sends it.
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
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.user.model.WzOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class WzOrderAdapter extends BaseAdapter {

    /**
     * Backing list. getCount and getItem read it directly, so a position at or past its size
     * throws in getItem.
     */
    private ArrayList<WzOrder> data = new ArrayList<WzOrder>();
    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    private String productId;
    private IWXAPI api;
    private User user;

    /**
     * Requires a BaseActivity context because of the cast. The current user and the SDK handle are
     * fixed here and shared by all rows.
     */
    public WzOrderAdapter(Context context) {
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
     * Appends the given orders after the existing ones and leaves refreshing to the caller via
     * notifyDataSetChanged.
     */
    public void addList(ArrayList<WzOrder> list) {
        data.addAll(list);
    }

    /**
     * Returns the live list itself, so changes made through it alter the rows.
     */
    public ArrayList<WzOrder> getList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WzOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views lacking a tag are re-inflated, which keeps the ViewHolder cast in the else branch
        // valid.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_wz_order_list, null);
            holder = new ViewHolder();
            holder.addTime = (TextView) convertView.findViewById(R.id.addTime);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.batchCode = (TextView) convertView.findViewById(R.id.batchCode);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            holder.carName = (TextView) convertView.findViewById(R.id.carName);
            holder.sumNum = (TextView) convertView.findViewById(R.id.sumNum);
            holder.sumFine = (TextView) convertView.findViewById(R.id.sumFine);
            holder.sumServerFee = (TextView) convertView.findViewById(R.id.sumServerFee);
            holder.payAmount = (TextView) convertView.findViewById(R.id.payAmount);
            holder.pay = (TextView) convertView.findViewById(R.id.pay);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WzOrder item = getItem(position);
        holder.addTime.setText(item.getAddTime());
        holder.status.setText(item.getStatus());
        holder.batchCode.setText(item.getBatchCode());
        holder.mobile.setText(item.getMobile());
        // The plate is shown as prefix immediately followed by plate number; a null prefix prints
        // as "null" by Java string concatenation.
        holder.carName.setText(item.getPrefix() + item.getPlateNumber());

        // Totals are set as the model's raw strings, with no number formatting.
        holder.sumNum.setText(item.getSumNum());
        holder.sumFine.setText(item.getSumFine());
        holder.sumServerFee.setText(item.getSumServerFee());
        holder.payAmount.setText(item.getPayAmount());
        
        holder.mobile.setText(item.getMobile());
        // Exactly "0" shows the pay button; any other value or null hides it. Setting visibility
        // both ways clears state left by a recycled row.
        if ("0".equals(item.getIspay())) {
            holder.pay.setVisibility(View.VISIBLE);
        } else {
            holder.pay.setVisibility(View.GONE);
        }
        // Set on every bind so the click always uses the order bound last, captured as the final
        // item.
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showProgressDialog(mContext);
                // Milliseconds since the epoch as text. Its MD5.hexMD5 result is sent beside it,
                // so both come from one clock reading.
                String ttimestamp = String.valueOf(new Date().getTime());
                // The user captured at construction must be non-null here, since its ids are read
                // when the button is tapped.
                HttpManager.UserHttp().paydo2(item.getId(), user.getOpenId(), user.getUnionId(), ttimestamp, MD5.hexMD5(ttimestamp), new ResultCallback(mContext) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.dismissProgressDialog();
                        if (result != null) {
                            try {
                                // Any code other than "0" shows the server's msg. A missing msg
                                // key falls to the catch and shows the generic error instead.
                                if ("0".equals(result.getString("code"))) {
                                    JSONObject requestPayment = result.getJSONObject("requestPayment");
                                    PayReq request = new PayReq();
                                    // Each PayReq field comes from a lowercase key of
                                    // requestPayment; one absent key aborts before sendReq.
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
        private TextView status;
        private TextView batchCode;
        private TextView mobile;
        private TextView carName;
        private TextView sumNum;
        private TextView sumFine;
        private TextView sumServerFee;
        private TextView payAmount;
        private TextView pay;
    }
}
