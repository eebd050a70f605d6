/*
 * Builds the membership promotion screen. onCreateView inflates the layout, init binds the views
 * and sizes the banner, and initData wires up click handling and requests the buyer count and
 * renewal price that fill the text views. Every onResume fetches the system configuration again,
 * which sets isSystemSearch and picks which of two tip panels is shown. onClick passes that flag
 * to the detail and problem screens, so they receive the most recently loaded value. Both requests
 * send the current millisecond time with its MD5 hex digest. A null result or a parse error shows
 * the same error toast, and so does a non-"0" code, but only for the count request.
 */
package com.dorvaren.violation.main.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.fragment.IFFragment;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.dorvaren.violation.vip.activity.VipDetailActivity;
import com.dorvaren.violation.vip.activity.VipProblemActivity;

import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The fragment is its own click listener, and onClick dispatches on the view id, so only the four
 * views registered in initData reach it.
 */
public class VipFragment extends IFFragment implements View.OnClickListener{

    private RelativeLayout bg_image;

    TextView count;
    TextView price;
    TextView clickDetail;
    TextView clickAgreement;
    TextView price2;
    TextView price3;
    LinearLayout clickProblem;
    /**
     * Set once in initData by casting the host activity, so hosting this fragment in anything
     * other than a BaseActivity throws ClassCastException there. It is used only to check login
     * before opening the purchase screen.
     */
    BaseActivity activity;
    private LinearLayout tips1;
    private LinearLayout tips2;

    /**
     * Starts as true, so the detail and problem screens receive true if they are opened before the
     * first configuration response arrives. After that, each getConfig success with code "0"
     * overwrites it.
     */
    private boolean isSystemSearch = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip, container, false);
        // init must run before initData, which registers listeners on the views that init looks up
        // and formats them.
        init(view);
        initData();
        return view;
    }

    private void init(View view) {
        bg_image = (RelativeLayout) view.findViewById(R.id.bg_image);
        count = (TextView) view.findViewById(R.id.count);
        price = (TextView) view.findViewById(R.id.price);
        clickDetail = (TextView) view.findViewById(R.id.clickDetail);
        clickProblem = (LinearLayout) view.findViewById(R.id.clickProblem);
        clickAgreement = (TextView) view.findViewById(R.id.clickAgreement);
        price2 = (TextView) view.findViewById(R.id.price2);
        price3 = (TextView) view.findViewById(R.id.price3);

        tips1 = (LinearLayout) view.findViewById(R.id.tips1);
        tips2 = (LinearLayout) view.findViewById(R.id.tips2);

        // The cast assumes bg_image sits inside a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bg_image.getLayoutParams();
        // Keeps the banner at a 690:381 width-to-height ratio of the display width. With integer
        // math, a 1080-pixel width gives 1080*381/690 = 596.
        params.height = ScreenUtil.getDisplayWidth() * 381 /690;
        bg_image.setLayoutParams(params);
    }

    private void initData(){
        activity = (BaseActivity) getActivity();
        // ORs the strike-through flag into the existing paint flags so the flags already set stay
        // on.
        price3.setPaintFlags(price3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        clickDetail.setOnClickListener(this);
        clickProblem.setOnClickListener(this);
        clickAgreement.setOnClickListener(this);
        price2.setOnClickListener(this);

        // Each request builds a fresh timestamp in epoch milliseconds and sends it together with
        // its MD5 hex digest.
        String time = String.valueOf(new Date().getTime());
        HttpManager.VipHttp().getVipCount(time, MD5.hexMD5(time), new ResultCallback(getActivity()) {
            @Override
            public void onSuccess(JSONObject result) {

                if (result!=null){
                    try {
                        // getString and getInt throw JSONException when a key is missing, which
                        // lands in the catch below and shows the same toast as a bad code.
                        String code = result.getString("code");
                        if ("0".equals(code)){
                            // shown buyer count is the server count plus a fixed base
                            int buyerCount = result.getInt("vipcount") + 55165;
                            count.setText("已有"+buyerCount+"人购买");
                            price.setText("￥"+result.getString("xufeiprice1"));
                            // The same renewal price fills both the large price label and the
                            // purchase button text.
                            price2.setText("¥ "+result.getString("xufeiprice1")+"/年 我要开卡");
                        }else {
                            WinToast.toast(getContext(), R.string.system_reponse_data_error);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        WinToast.toast(getContext(), R.string.system_reponse_data_error);
                    }
                }else {
                    WinToast.toast(getContext(), R.string.system_reponse_data_error);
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

    @Override
    public void onClick(View v) {
        // Any id not matched below falls through with no action.
        switch (v.getId()){
            case R.id.clickDetail:
                Intent intent0 = new Intent(getActivity(),VipDetailActivity.class);
                intent0.putExtra("isSystemSearch",isSystemSearch);
                startActivity(intent0);
                break;
            case R.id.clickProblem:
                Intent intent1 = new Intent(getActivity(),VipProblemActivity.class);
                intent1.putExtra("isSystemSearch",isSystemSearch);
                startActivity(intent1);
                break;
            case R.id.clickAgreement:
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                intent.putExtra("url", "http://vip-terms.example/agreement.html");
                startActivity(intent);
                break;
            case R.id.price2:
                // Opens the purchase screen only when checkIsLogin returns true; otherwise the
                // click does nothing more here.
                if (activity.checkIsLogin()){
                    startActivity(new Intent(getActivity(),OpenVipActivity.class));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getConfig();
    }

    private void getConfig(){
        String time = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().systemconfig(time , MD5.hexMD5(time), new ResultCallback(getActivity()) {

            @Override
            public void onSuccess(JSONObject result) {
                // The progress dialog is dismissed before parsing, whatever the result contains.
                LoadingDialog.dismissProgressDialog();
                if (result != null) {
                    try {
                        String code = result.getString("code");
                        // A code other than "0" leaves the flag and the tip visibility as they
                        // were, and shows no toast.
                        if ("0".equals(code)) {
                            JSONObject config = result.getJSONObject("data");
                            String run_type = config.getString("system_run_type");
                            // Integer.valueOf throws NumberFormatException on non-numeric text,
                            // which the catch turns into the error toast. Run type 1 clears the
                            // flag and shows tips2; any other number sets the flag and shows
                            // tips1, so "0" and "2" both select tips1.
                            if (Integer.valueOf(run_type) == 1){
                                isSystemSearch = false;
                                tips1.setVisibility(View.GONE);
                                tips2.setVisibility(View.VISIBLE);
                            }else {
                                isSystemSearch = true;
                                tips1.setVisibility(View.VISIBLE);
                                tips2.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(getActivity(), R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(getActivity(), R.string.system_reponse_data_error);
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
