/*
 * Shows the current user's manual licence-query orders, filtered by a status value sent to
 * getMyLicenseSearchList. The list loads once on creation with type "-1". Tapping one of four
 * status tabs highlights it, resets the other three to white, takes the tab's tag as the new type
 * and reloads. Each successful load replaces the adapter's contents with the "data" array parsed
 * by Gson.
 */
package com.dorvaren.violation.index.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.adapter.ArtificialSearchJiazhaoOrderAdapter;
import com.dorvaren.violation.index.model.ArtificialSearchJiazhao;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 人工查分报告 - 订单
 */
public class ArtificialSearchJiazhaoOrderActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private ArtificialSearchJiazhaoOrderAdapter adapter;
    private TextView state_0;
    private TextView state_1;
    private TextView state_2;
    private TextView state_3;
    private User user;
    /**
     * Filter sent with every list request. It is "-1" before any tab is tapped, and afterwards the
     * tapped tab's tag as a string.
     */
    private String type = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artificial_search_jiazhao_order, true);
        setTitle("人工查驾照分");
        init();
    }

    private void init() {
        // This user's token goes into each request, so a null current user would throw in
        // initData.
        user = DorvarenContext.getInstance().getCurrentUser();
        state_0 = findViewById(R.id.state_0);
        state_1 = findViewById(R.id.state_1);
        state_2 = findViewById(R.id.state_2);
        state_3 = findViewById(R.id.state_3);
        listview = findViewById(R.id.listview);

        state_0.setOnClickListener(this);
        state_1.setOnClickListener(this);
        state_2.setOnClickListener(this);
        state_3.setOnClickListener(this);
        // The adapter is attached before the first load so that onSuccess can fill it.
        adapter = new ArtificialSearchJiazhaoOrderAdapter(this);
        listview.setAdapter(adapter);
        initData();
    }

    private void initData() {
        // Every call, including each tab tap, shows the loading dialog and signs the request with
        // the millisecond time and its MD5. onSuccess dismisses the dialog first.
        LoadingDialog.showProgressDialog(this);
        String time = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().getMyLicenseSearchList(type, user.getToken(), time, MD5.hexMD5(time), new ResultCallback(this) {

            @Override
            public void onSuccess(JSONObject json) {
                LoadingDialog.dismissProgressDialog();
                if (json != null) {
                    try {
                        if ("0".equals(json.getString("code"))) {
                            String data = json.getString("data");
                            // The "data" string is parsed as a JSON array of orders. The adapter
                            // list is cleared before adding, so a reload replaces rather than
                            // appends; a malformed value lands in the catch and shows the generic
                            // data-error toast.
                            ArrayList<ArtificialSearchJiazhao> list = new Gson().fromJson(data, new TypeToken<List<ArtificialSearchJiazhao>>() {
                            }.getType());
                            adapter.getList().clear();
                            adapter.addList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(ArtificialSearchJiazhaoOrderActivity.this, json.getString("msg"));
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        WinToast.toast(ArtificialSearchJiazhaoOrderActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(ArtificialSearchJiazhaoOrderActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab needs a tag, because v.getTag().toString() throws on null. Tapping the
        // already-selected tab reloads the same filter.
        switch (v.getId()) {
            case R.id.state_0:
                state_0.setBackgroundResource(R.drawable.shape_order_list);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_1:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.drawable.shape_order_list);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_2:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.drawable.shape_order_list);
                state_3.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_3:
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.drawable.shape_order_list);
                type = v.getTag().toString();
                initData();
                break;
        }
    }
}
