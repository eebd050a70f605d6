/*
 * Lists the current user's manual violation orders, filtered by a status tab. type starts at "-1",
 * and each tab tap replaces it with that tab's tag, highlights that tab, whitens the other three
 * and reloads. initData sends type with the user's token and a timestamp/signature pair. It then
 * parses the "data" JSON array with Gson and replaces the adapter's contents with the result.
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
import com.dorvaren.violation.index.adapter.ArtificialSearchWeizhangOrderAdapter;
import com.dorvaren.violation.index.model.ArtificialSearchWeizhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class ArtificialSearchWeizhangOrderActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private ArtificialSearchWeizhangOrderAdapter adapter;

    private TextView state_0;
    private TextView state_1;
    private TextView state_2;
    private TextView state_3;

    private User user;

    /**
     * Filter value sent with every list request. It stays "-1" until a tab is tapped, and after
     * that it holds the tapped tab's tag text.
     */
    private String type = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artificial_search_weizhang_order, true);
        setTitle("人工查违章");
        init();
    }


    /**
     * The adapter is attached to the list before the first load, so the response callback only
     * needs to refill it.
     */
    private void init() {
        user = DorvarenContext.getInstance().getCurrentUser();
        state_0 = (TextView) findViewById(R.id.state_0);
        state_1 = (TextView) findViewById(R.id.state_1);
        state_2 = (TextView) findViewById(R.id.state_2);
        state_3 = (TextView) findViewById(R.id.state_3);
        listview = (ListView) findViewById(R.id.listview);
        state_0.setOnClickListener(this);
        state_1.setOnClickListener(this);
        state_2.setOnClickListener(this);
        state_3.setOnClickListener(this);

        adapter = new ArtificialSearchWeizhangOrderAdapter(ArtificialSearchWeizhangOrderActivity.this);
        listview.setAdapter(adapter);
        initData();
    }

    private void initData() {
        LoadingDialog.showProgressDialog(ArtificialSearchWeizhangOrderActivity.this);
        String now_time = String.valueOf(new Date().getTime());
        // Runs on creation and on every tab tap. Each call shows a loading dialog that the success
        // callback dismisses.
        HttpManager.IndexHttp().getMyWeizhangList(type, user.getToken(), now_time, MD5.hexMD5(now_time), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog.dismissProgressDialog();
                if (result != null) {
                    try {
                        if ("0".equals(result.getString("code"))) {
                            String data = result.getString("data");
                            // "data" is read as a string and parsed as a JSON array. The TypeToken
                            // keeps the element type so each entry becomes an
                            // ArtificialSearchWeizhang.
                            ArrayList<ArtificialSearchWeizhang> list = new Gson().fromJson(data, new TypeToken<List<ArtificialSearchWeizhang>>() {
                            }.getType());
                            // Clearing before adding makes each tab switch replace the list
                            // instead of appending to it.
                            adapter.getList().clear();
                            adapter.addList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(ArtificialSearchWeizhangOrderActivity.this, result.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing field or malformed data ends up here, shows the generic error
                        // and leaves the current list unchanged.
                        WinToast.toast(ArtificialSearchWeizhangOrderActivity.this, R.string
                                .system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(ArtificialSearchWeizhangOrderActivity.this, R.string
                            .system_reponse_data_error);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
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
