/*
 * Shows the user's violation orders in a list that is filtered by status tab. init binds the six
 * tab views and the adapter, then initData requests page 1 with a page size of 10000 for the
 * current type. The parsed reply replaces the adapter's contents. Clicking a tab highlights it,
 * takes the new type from that tab's view tag and reloads the list. Resuming while the static
 * PAY_FLAG on WXPayEntryActivity is set also reloads the list once.
 */
package com.dorvaren.violation.user.activity;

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
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.adapter.ArtificialWeizhangOrderAdapter;
import com.dorvaren.violation.user.model.ArtificialWeizhangOrder;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 人工代办违章订单列表
 */
public class ArtificialWeizhangOrderActivity extends BaseActivity implements View.OnClickListener{
    private TextView state_all, state_0, state_1, state_2, state_3, state_4;
    /**
     * Status filter sent with every list request; it starts as "5" and is replaced by the tag of
     * the tab that is clicked.
     */
    private String type = "5";
    private ArtificialWeizhangOrderAdapter adapter;
    private ListView listview;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artificial_weizhang_order, true);
        setTitle("违章订单");
        init();
    }

    private void init(){
        // Read before initData runs, because the request needs the user's token.
        user = DorvarenContext.getInstance().getCurrentUser();

        state_all = (TextView) findViewById(R.id.state_all);
        state_0 = (TextView) findViewById(R.id.state_0);
        state_1 = (TextView) findViewById(R.id.state_1);
        state_2 = (TextView) findViewById(R.id.state_2);
        state_3 = (TextView) findViewById(R.id.state_3);
        state_4 = (TextView) findViewById(R.id.state_4);
        listview = (ListView) findViewById(R.id.listview);

        state_all.setOnClickListener(this);
        state_0.setOnClickListener(this);
        state_1.setOnClickListener(this);
        state_2.setOnClickListener(this);
        state_3.setOnClickListener(this);
        state_4.setOnClickListener(this);

        adapter = new ArtificialWeizhangOrderAdapter(this);
        listview.setAdapter(adapter);

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before the reload, so each time it is raised it causes
        // exactly one refresh, even across later resumes.
        if (WXPayEntryActivity.PAY_FLAG) {
            WXPayEntryActivity.PAY_FLAG = false;
            initData();
        }
    }

    private void initData() {
        LoadingDialog.showProgressDialog(this);
        // The current millisecond timestamp and its MD5 hex string are sent along with the filter.
        String time = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().getList(
                type,
                "1",
                "10000",
                user.getToken(), time, MD5.hexMD5(time),
                new ResultCallback(this) {
                    @Override
                    public void onSuccess(JSONObject rootNode) {
                        LoadingDialog.dismissProgressDialog();
                        if (rootNode != null) {
                            try {
                                if ("0".equals(rootNode.getString("code"))) {
                                    String result = rootNode.getString("data");
                                    Gson gson = new Gson();
                                    // Gson parses the data string as a JSON array of orders and
                                    // builds the list from it.
                                    ArrayList<ArtificialWeizhangOrder> list = gson.fromJson(result,
                                            new TypeToken<List<ArtificialWeizhangOrder>>() {
                                            }.getType());
                                    // Clearing before adding replaces the rows instead of
                                    // appending to them, so repeated reloads never show
                                    // duplicates. A reply with a code other than "0" leaves the
                                    // previous rows on screen.
                                    adapter.getList().clear();
                                    adapter.addList(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    WinToast.toast(ArtificialWeizhangOrderActivity.this, rootNode.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(ArtificialWeizhangOrderActivity.this, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(ArtificialWeizhangOrderActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Every tab case takes the same three steps: it paints itself with shape_order_list, sets
        // the other five tabs to white, and reloads using the type stored in its own tag. This
        // means each tab view must carry a tag in the layout.
        switch (v.getId()) {
            case R.id.state_all:
                state_all.setBackgroundResource(R.drawable.shape_order_list);
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_0:
                state_all.setBackgroundResource(R.color.white);
                state_0.setBackgroundResource(R.drawable.shape_order_list);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_1:
                state_all.setBackgroundResource(R.color.white);
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.drawable.shape_order_list);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_2:
                state_all.setBackgroundResource(R.color.white);
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.drawable.shape_order_list);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_3:
                state_all.setBackgroundResource(R.color.white);
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.drawable.shape_order_list);
                state_4.setBackgroundResource(R.color.white);
                type = v.getTag().toString();
                initData();
                break;
            case R.id.state_4:
                state_all.setBackgroundResource(R.color.white);
                state_0.setBackgroundResource(R.color.white);
                state_1.setBackgroundResource(R.color.white);
                state_2.setBackgroundResource(R.color.white);
                state_3.setBackgroundResource(R.color.white);
                state_4.setBackgroundResource(R.drawable.shape_order_list);
                type = v.getTag().toString();
                initData();
                break;
        }
    }
}
