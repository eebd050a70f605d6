/*
 * Drives the user tab: the profile header, order counts, a rotating card of the user's cars,
 * shortcut tiles and logout. Three requests fill it. getMember loads the profile, order counts and
 * car list. getConfig picks system or manual violation search and the support phone number.
 * getMemberInfo loads the membership flag and bound mobile. getMember runs when the view is built,
 * on every onResume, and whenever the registered receiver gets a car-list or login refresh
 * broadcast. refreshCarUI shows one car at a time on a one-shot timer that it re-arms itself.
 * onPause and onDestroyView stop that timer.
 */
package com.dorvaren.violation.main.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.ShowSystemDialog;
import com.dorvaren.violation.common.fragment.IFFragment;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.activity.AddCardActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchJiazhaoActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangActivity;
import com.dorvaren.violation.index.activity.BindMobileActivity;
import com.dorvaren.violation.index.activity.CarListActivity;
import com.dorvaren.violation.index.activity.GasListActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.activity.AddBaoXianActivity;
import com.dorvaren.violation.user.activity.ArtificialWeizhangOrderActivity;
import com.dorvaren.violation.user.activity.BhzOrderActivity;
import com.dorvaren.violation.user.activity.BxOrderActivity;
import com.dorvaren.violation.user.activity.FkOrderActivity;
import com.dorvaren.violation.user.activity.NjOrderActivity;
import com.dorvaren.violation.user.activity.UserInfoActivity;
import com.dorvaren.violation.user.activity.VipCenterActivity;
import com.dorvaren.violation.user.activity.WzOrderActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Clicks from every tile, order row and button in the layout come to the single onClick below,
 * which dispatches on the view id.
 */
public class MyFragment extends IFFragment implements View.OnClickListener {

    /**
     * Shortcut tiles; initData attaches this fragment as their click listener, and each one either
     * opens a screen, switches a footer tab or opens a web page.
     */
    LinearLayout clickWztx;
    LinearLayout clickEtc;
    LinearLayout clickWzcx;
    LinearLayout clickWzbl;
    LinearLayout clickFdjf;
    LinearLayout clickClnj;
    LinearLayout clickJzhz;
    LinearLayout clickCzxyk;
    LinearLayout clickJzcf;
    LinearLayout clickCzdk;
    LinearLayout clickCx;
    private ImageView icon_user;
    /**
     * Header texts: nikename shows the server nickname or a login prompt, and car, wzts, wzjfhj
     * and wzfkhj show the car currently picked by the rotation.
     */
    TextView nikename, car, wzts, searchCar, wzjfhj, wzfkhj;
    /**
     * Each order row is paired with the count text that getMember fills from the "order" object,
     * or resets to "0" when nobody is logged in.
     */
    RelativeLayout clickWzOrder;
    TextView vionum;
    RelativeLayout clickFkOrder;
    TextView ticnum;
    RelativeLayout clickNjOrder;
    TextView exanum;
    RelativeLayout clickBxOrder;
    TextView insnum;
    RelativeLayout clickBhzOrder;
    TextView licensenum;
    /**
     * Host activity, cast once in onCreateView; it supplies the login check, image binding and the
     * UI thread used by the timer callback.
     */
    private BaseActivity mActivity;
    /**
     * Footer tab fragment, looked up through the activity's fragment manager so that tiles can
     * switch tabs instead of starting new activities.
     */
    private TabsFragment tabs;
    TextView phone_number;
    TextView xieyi;
    TextView btn_cancel, btn_cancel2;
    private LinearLayout vip_center;

    /**
     * Null when logged out and an empty list when the server sends no cars; refreshCarUI treats
     * both the same and hides the car card.
     */
    ArrayList<Car> carList;
    private int tipsIndex = 0; //当前轮播Index
    /**
     * Holds only the timer of the current rotation; refreshCarUI compares against it so that a
     * task from a replaced or cancelled timer does nothing.
     */
    private Timer timer;

    private LinearLayout clickJiayou;
    private LinearLayout clickKefu;
    private LinearLayout clickPersonSearch;
    /**
     * Starts true until getConfig answers; it decides whether the violation order row opens the
     * system or the manual order list.
     */
    private boolean isSystemSearch = true;

    /**
     * 1 means the user is a member; the default 0 sends a refuel tap to the open-member screen
     * until getMemberInfo has answered.
     */
    private int isMember = 0;
    /**
     * Bound mobile from getMemberInfo; null or empty makes the refuel tile ask for phone binding
     * first.
     */
    private String mobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The cast assumes the fragment is always hosted by a BaseActivity; other fields and
        // callbacks rely on that.
        mActivity = (BaseActivity) getActivity();
        // Both actions lead to the same getMember reload, so a car edit or a login change
        // elsewhere refreshes this screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_message_refresh_car_list");
        filter.addAction("action_message_refresh_login");
        receiver = new RefreshUIRecevier();
        // Registered against the activity, not the fragment, so it must be removed in
        // onDestroyView or the activity keeps delivering to a dead view.
        mActivity.registerReceiver(receiver, filter);
        // init must run before initData, because initData attaches listeners to the views that
        // init looks up.
        init(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because receiver is only set once onCreateView has run.
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
        // A reload while paused may have started a timer that no onPause stops.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Looks up every view once and keeps it in a field; later handlers and network callbacks use
     * the fields and never search the layout again.
     */
    private void init(View view){
        icon_user = view.findViewById(R.id.icon_user);
        nikename = view.findViewById(R.id.nikename);
        car = view.findViewById(R.id.car);
        wzts = view.findViewById(R.id.wzts);
        searchCar = view.findViewById(R.id.searchCar);
        wzjfhj = view.findViewById(R.id.wzjfhj);
        wzfkhj = view.findViewById(R.id.wzfkhj);

        clickWzOrder = view.findViewById(R.id.clickWzOrder);
        vionum = view.findViewById(R.id.vionum);
        clickFkOrder = view.findViewById(R.id.clickFkOrder);
        ticnum = view.findViewById(R.id.ticnum);
        clickNjOrder = view.findViewById(R.id.clickNjOrder);
        exanum = view.findViewById(R.id.exanum);
        clickBxOrder = view.findViewById(R.id.clickBxOrder);
        insnum = view.findViewById(R.id.insnum);
        clickBhzOrder = view.findViewById(R.id.clickBhzOrder);
        licensenum = view.findViewById(R.id.licensenum);

        clickWztx = view.findViewById(R.id.clickWztx);
        clickEtc = view.findViewById(R.id.clickEtc);
        clickWzcx = view.findViewById(R.id.clickWzcx);
        clickWzbl = view.findViewById(R.id.clickWzbl);
        clickFdjf = view.findViewById(R.id.clickFdjf);
        clickClnj = view.findViewById(R.id.clickClnj);
        clickJzhz = view.findViewById(R.id.clickJzhz);
        clickCzxyk = view.findViewById(R.id.clickCzxyk);
        clickJzcf = view.findViewById(R.id.clickJzcf);
        clickCzdk = view.findViewById(R.id.clickCzdk);
        clickCx = view.findViewById(R.id.clickCx);

        phone_number = view.findViewById(R.id.phone_number);
        xieyi = view.findViewById(R.id.xieyi);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel2 = view.findViewById(R.id.btn_cancel2);
        vip_center = view.findViewById(R.id.vip_center);
        clickJiayou = view.findViewById(R.id.clickJiayou);
        clickKefu = view.findViewById(R.id.clickKefu);

        clickPersonSearch = view.findViewById(R.id.clickPersonSearch);
    }

    /**
     * Attaches listeners, underlines the agreement link, finds the footer tabs, and starts the
     * first profile load.
     */
    private void initData(){
        icon_user.setOnClickListener(this);
        nikename.setOnClickListener(this);
        searchCar.setOnClickListener(this);

        clickWzOrder.setOnClickListener(this);
        clickFkOrder.setOnClickListener(this);
        clickNjOrder.setOnClickListener(this);
        clickBxOrder.setOnClickListener(this);
        clickBhzOrder.setOnClickListener(this);

        clickWztx.setOnClickListener(this);
        clickEtc.setOnClickListener(this);
        clickWzcx.setOnClickListener(this);
        clickWzbl.setOnClickListener(this);
        clickFdjf.setOnClickListener(this);
        clickClnj.setOnClickListener(this);
        clickJzhz.setOnClickListener(this);
        clickCzxyk.setOnClickListener(this);
        clickJzcf.setOnClickListener(this);
        clickCzdk.setOnClickListener(this);
        clickCx.setOnClickListener(this);

        phone_number.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel2.setOnClickListener(this);
        vip_center.setOnClickListener(this);

        clickJiayou.setOnClickListener(this);
        clickKefu.setOnClickListener(this);
        clickPersonSearch.setOnClickListener(this);

        SpannableString content = new SpannableString(xieyi.getText().toString());
        // The span covers the whole current text of the agreement link, from 0 to its length, so
        // the text must already be set in the layout.
        content.setSpan(new UnderlineSpan(), 0, xieyi.getText().toString().length(), 0);
        xieyi.setText(content);

        tabs = (TabsFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.footer_tab);

        // With a logged-in user this starts a request and returns at once; without one it resets
        // the header synchronously.
        getMember();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_user:
                // checkIsLogin gates most entries; when it returns false nothing opens here, and
                // whatever it does itself for a logged-out user happens in BaseActivity.
                if (mActivity.checkIsLogin()) {
                    Intent i2 = new Intent(mActivity, UserInfoActivity.class);
                    mActivity.startActivity(i2);
                }
                break;
            case R.id.nikename:
                // The nickname only triggers the login check; a logged-in user gets no action from
                // tapping it.
                mActivity.checkIsLogin();
                break;
            case R.id.phone_number:
                // Dials whatever number the text view shows, through a tel: URI opened with
                // ACTION_VIEW, so the layout text must be a dialable number.
                String uri = "tel:" + phone_number.getText().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
                break;
            case R.id.clickWzOrder: //违章缴费订单
                if (mActivity.checkIsLogin()) {
                    // The switch value comes from the last getConfig answer; before that answer it
                    // stays true and this row opens the system order list.
                    if(isSystemSearch){
                        Intent i = new Intent(mActivity, WzOrderActivity.class);
                        mActivity.startActivity(i);
                    } else{
                        Intent i = new Intent(mActivity, ArtificialWeizhangOrderActivity.class);
                        mActivity.startActivity(i);
                    }
                }
                break;
            case R.id.clickFkOrder:
                if (mActivity.checkIsLogin()) {
                    Intent i = new Intent(mActivity, FkOrderActivity.class);
                    mActivity.startActivity(i);
                }
                break;
            case R.id.clickNjOrder: //年检订单
                if (mActivity.checkIsLogin()) {
                    Intent i = new Intent(mActivity, NjOrderActivity.class);
                    mActivity.startActivity(i);
                }
                break;
            case R.id.clickBxOrder: //报险理赔订单
                if (mActivity.checkIsLogin()) {
                    Intent i = new Intent(mActivity, BxOrderActivity.class);
                    mActivity.startActivity(i);
                }
                break;
            case R.id.clickBhzOrder: //补换证
                if (mActivity.checkIsLogin()) {
                    Intent i = new Intent(mActivity, BhzOrderActivity.class);
                    mActivity.startActivity(i);
                }
                break;
            case R.id.searchCar: //查询单个车
                if (mActivity.checkIsLogin()) {
                    // The tag holds the Car that refreshCarUI is showing at that moment, so the
                    // tap opens that car; before any car has been shown the tag is null and the
                    // tap does nothing.
                    Object obj = searchCar.getTag();
                    if (obj != null) {
                        Car car = (Car) obj;
                        Intent in = new Intent(mActivity, WeiZhangActivity.class);
                        in.putExtra("data", car);
                        mActivity.startActivity(in);
                    }
                }
                break;
            case R.id.clickWztx: //违章提醒
                // Tiles with tab keys hand over to TabsFragment, which must recognise these key
                // strings.
                tabs.OnTabSelected("tab_four");
                break;
            case R.id.clickEtc: //办理ETC
                Intent i = new Intent(getActivity(), WebDetailActivity.class);
                // External pages are opened in the in-app web screen, and the address is first
                // passed through ImageUtils.getImageUrl.
                i.putExtra("url", ImageUtils.getImageUrl("https://etc.yigaosu.com/etcfree/index.html#/?mn=YOUR_ETC_MN"));
                startActivity(i);
                break;
            case R.id.clickWzcx://违章 查询
                if (mActivity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), CarListActivity.class));
                }
                break;
            case R.id.clickWzbl://违章 办理
                if (mActivity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), CarListActivity.class));
                }
                break;
            case R.id.clickFdjf://罚单 缴费
                tabs.OnTabSelected("tab_two");
                break;
            case R.id.clickClnj://车辆 年检
                tabs.OnTabSelected("tab_three");
                break;
            case R.id.clickJzhz://驾照 换证
                if (mActivity.checkIsLogin()) {
                    Intent i2 = new Intent(mActivity, AddCardActivity.class);
                    mActivity.startActivity(i2);
                }
                break;
            case R.id.clickCzxyk://车主 信用卡
                Intent i1 = new Intent(getActivity(), WebDetailActivity.class);
                i1.putExtra("url", ImageUtils.getImageUrl("https://m.hhrcard.com/credit/miniprogram/copartner/banklist?oas=YOUR_OAS_ID&platform_id=1002&invitecode=YOUR_INVITE_CODE"));
                startActivity(i1);
                break;
            case R.id.clickJzcf://驾照 查询
                if (mActivity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), ArtificialSearchJiazhaoActivity.class));
                }
                break;
            case R.id.clickCzdk://车主 贷款
                Intent i3 = new Intent(getActivity(), WebDetailActivity.class);
                i3.putExtra("url", ImageUtils.getImageUrl("https://loan.hhrcard.com/hhr/loanproduct/LoanProductList?page_uid=YOUR_PAGE_UID&tab=1&from=groupmessage"));
                startActivity(i3);
                break;
            case R.id.clickCx://车险
                if (mActivity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), AddBaoXianActivity.class));
                }
                break;
            case R.id.xieyi://协议
                Intent i4 = new Intent(mActivity, WebDetailActivity.class);
                i4.putExtra("url", "http://app.example/privacy1_main.html");
                startActivity(i4);
                break;
            case R.id.btn_cancel: //退出登录
                // Clears the session locally only, with no server call. The broadcast then reaches
                // this fragment's own receiver, so getMember resets the header.
                ShowSystemDialog.ShowConfirmDialog(getActivity(), "确定退出登录?", "确定", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is read from the clicked button's tag, so these
                                // listeners rely on ShowSystemDialog storing the Dialog there
                                // before calling them.
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                                // Dismissing happens first so the dialog closes even though the
                                // rest runs in the same click.
                                DorvarenContext.getInstance().setCurrentUser(null, "");
                                Intent i = new Intent();
                                i.setAction("action_message_refresh_login");
                                getActivity().sendBroadcast(i);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.btn_cancel2: //注销登录
                // The second button shows its own prompt, but its confirm handler performs the
                // same steps as the logout above.
                ShowSystemDialog.ShowConfirmDialog(getActivity(), "确定注销登录?", "确定", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                                DorvarenContext.getInstance().setCurrentUser(null, "");
                                Intent i = new Intent();
                                i.setAction("action_message_refresh_login");
                                getActivity().sendBroadcast(i);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.vip_center: //vip中心
                if (mActivity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), VipCenterActivity.class));
                }
                break;

            case R.id.clickJiayou: //加油
                if (mActivity.checkIsLogin()) {
                    // Membership is checked before the phone number, so a non-member without a
                    // mobile is sent to the open-member screen first; both early returns skip the
                    // refuel list.
                    if(isMember != 1){ //未开通会员
                        startActivity(new Intent(getActivity(), OpenVipActivity.class));
                        return;
                    }
                    if(TextUtils.isEmpty(mobile)){ //绑定手机
                        startActivity(new Intent(getActivity(), BindMobileActivity.class));
                        return;
                    }
                    Intent in = new Intent(getActivity(), GasListActivity.class);
                    // The bound mobile goes to the refuel list as an extra, which is why that list
                    // is only reached once mobile is non-empty.
                    in.putExtra("mobile", mobile);
                    startActivity(in);
                }
                break;

            case R.id.clickKefu: //客服
                // The tag is set only by getConfig when the server sends a support number; until
                // then, or if it never comes, the tile does nothing.
                if(clickKefu.getTag() != null) {
                    String url = "tel:" + clickKefu.getTag().toString();
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent2);
                }
                break;

            case R.id.clickPersonSearch: //人工查询
                if (mActivity.checkIsLogin()) {
                    startActivity(new Intent(getActivity(), ArtificialSearchWeizhangActivity.class));
                }
                break;
        }
    }

    /**
     * Created in onCreateView and unregistered in onDestroyView; the null check there covers a
     * view that was never built.
     */
    private RefreshUIRecevier receiver;

    private class RefreshUIRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions run the same reload.
            if (action.equals("action_message_refresh_car_list")) {
                getMember();
            } else if (action.equals("action_message_refresh_login")) {
                getMember();
            }
        }
    }

    /**
     * For a logged-in user it shows the logout buttons and requests the profile, order counts and
     * cars; for no user it resets every header field to placeholders and drops carList.
     */
    private void getMember() {
        User user = DorvarenContext.getInstance().getCurrentUser();
        if (user != null) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel2.setVisibility(View.VISIBLE);
            // Each request is stamped with the current time in milliseconds as a string and sent
            // with that string's MD5 hex, so two calls in different milliseconds send different
            // pairs.
            String timespan = String.valueOf(new Date().getTime());
            HttpManager.IndexHttp().member(user.getOpenId(), user.getUnionId(), timespan,
                            MD5.hexMD5(timespan), new ResultCallback(mActivity) {

                        @Override
                        public void onSuccess(JSONObject rs) {
                            // Parsing runs inside one try; a missing field raises JSONException
                            // and ends in the error toast, while fields already set before the
                            // failure keep their new values.
                            if (rs != null) {
                                String code = null;
                                try {
                                    code = rs.getString("code");
                                    Gson gson = new Gson();
                                    // Success is the string "0"; Android's JSONObject.getString
                                    // also turns a numeric 0 into "0".
                                    if ("0".equals(code)) {
                                        // Without an "order" object the counts keep whatever they
                                        // showed before, rather than going back to zero.
                                        if (!rs.isNull("order")) {
                                            JSONObject order = rs.getJSONObject("order");
                                            ticnum.setText(order.getString("ticnum"));
                                            insnum.setText(order.getString("insnum"));
                                            exanum.setText(order.getString("exanum"));
                                            vionum.setText(order.getString("vionum"));
                                            licensenum.setText(order.getString("licensenum"));
                                        }
                                        if (!rs.isNull("user")) {
                                            JSONObject u = rs.getJSONObject("user");
                                            nikename.setText(u.getString("nikename"));
                                            // An empty avatar address leaves the current image in
                                            // place instead of clearing it.
                                            if(!TextUtils.isEmpty(u.getString("headerimg"))){
                                                mActivity.bind(icon_user, ImageUtils.getImageUrl(u.getString("headerimg")));
                                            }
                                        } else {
                                            nikename.setText("昵称");
                                        }
                                        // The old rotation is stopped before the list is replaced,
                                        // so only one chain of timer tasks ever advances
                                        // tipsIndex.
                                        if(timer != null){
                                            timer.cancel();
                                        }
                                        timer = new Timer();
                                        if(!rs.isNull("cars")){
                                            // getString on a JSON array returns its JSON text,
                                            // which Gson parses into Car objects through the
                                            // TypeToken's list type.
                                            String cars = rs.getString("cars");
                                            carList = gson.fromJson(cars, new TypeToken<List<Car>>(){}.getType());
                                        } else{
                                            carList = new ArrayList<>();
                                        }
                                        // tipsIndex is not reset, so after a reload the rotation
                                        // carries on from where it stopped, wrapping to 0 if the
                                        // new list is shorter.
                                        refreshCarUI();
                                    } else {
                                        WinToast.toast(mActivity, R.string.system_reponse_data_error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WinToast.toast(mActivity, R.string.system_reponse_data_error);
                                }
                            } else {
                                WinToast.toast(mActivity, R.string.system_reponse_data_error);
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        } else {
            // The running timer is not cancelled here; its next tick calls refreshCarUI, finds
            // carList null, hides the car card and schedules nothing, which ends the rotation.
            icon_user.setImageResource(R.mipmap.login_icon_default);
            btn_cancel.setVisibility(View.GONE);
            btn_cancel2.setVisibility(View.GONE);
            carList = null;
            nikename.setText("登录/注册");
            ticnum.setText("0");
            insnum.setText("0");
            exanum.setText("0");
            vionum.setText("0");
            licensenum.setText("0");
            car.setVisibility(View.GONE);
            wzts.setText("未处理违章 (--)");
            wzjfhj.setText("违章扣分  --");
            wzfkhj.setText("罚款金额  --");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so changes made on other screens show up;
        // on the first show it follows the load already started from initData.
        getMember();
        getConfig();
        getMemberInfo();
    }

    private void getConfig() {
        String timespan = String.valueOf(new Date().getTime());
        // Signed with the same time and MD5 pair as the other requests, and it needs no user, so
        // it also runs while logged out.
        HttpManager.IndexHttp().systemconfig(timespan, MD5.hexMD5(timespan), new ResultCallback(getActivity()) {
            @Override
            public void onSuccess(JSONObject rs) {
                // The shared progress dialog is closed before the answer is handled, whatever the
                // outcome.
                LoadingDialog.dismissProgressDialog();
                if (rs != null) {
                    String code = null;
                    try {
                        code = rs.getString("code");
                        if ("0".equals(code)) {
                            JSONObject data = rs.getJSONObject("data");
                            if (!data.isNull("customer_service_tel")) {
                                clickKefu.setTag(data.getString("customer_service_tel"));
                            }
                            // A value that is not an integer throws NumberFormatException, which
                            // the catch turns into the error toast and leaves the previous mode in
                            // place.
                            int systemRunType = Integer.valueOf(data.getString("system_run_type")); //1:人工, 其他:系统

                            if(systemRunType == 1) {
                                isSystemSearch = false;
                            } else{
                                isSystemSearch = true;
                            }

                            // In manual mode the system search tile and the violation order count
                            // are hidden and the manual search tile shows; system mode does the
                            // opposite.
                            if(isSystemSearch){
                                vionum.setVisibility(View.VISIBLE);
                                clickWzcx.setVisibility(View.VISIBLE);
                                clickPersonSearch.setVisibility(View.GONE);
                            } else{
                                vionum.setVisibility(View.GONE);
                                clickWzcx.setVisibility(View.GONE);
                                clickPersonSearch.setVisibility(View.VISIBLE);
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
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getMemberInfo() {
        final User user = DorvarenContext.getInstance().getCurrentUser();
        // Skipped without a user or with an empty token, so isMember and mobile keep their last
        // values.
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            final String timespan = String.valueOf(new Date().getTime());
            HttpManager.IndexHttp().getMemberinfo(user.getToken(), timespan,
                    MD5.hexMD5(timespan), new ResultCallback(getActivity()) {
                        @Override
                        public void onSuccess(JSONObject rs) {
                            if (rs != null) {
                                String code = null;
                                try {
                                    code = rs.getString("code");
                                    if("0".equals(code)){
                                        JSONObject data = rs.getJSONObject("data");
                                        // A missing isMember makes getInt throw, so the catch runs
                                        // and mobile is left unchanged.
                                        isMember = data.getInt("isMember");
                                        // A JSON null mobile is stored as the empty string, which
                                        // the refuel tile treats as not bound.
                                        mobile = data.isNull("mobile") ? "" : data.getString("mobile");
                                        // The mobile is also written back onto the shared current
                                        // User object, not only into this fragment.
                                        user.setMobile(mobile);
                                    } else{
                                        // When code is not "0", the server's own msg text is shown
                                        // instead of the generic error.
                                        WinToast.toast(getActivity(), rs.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WinToast.toast(getActivity(), R.string.system_reponse_data_error);
                                }
                            } else{
                                WinToast.toast(getActivity(), R.string.system_reponse_data_error);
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting timer to null makes any task already posted fail the timer == current check, so
        // the rotation stops even if a post was already on its way.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Shows the car at tipsIndex, advances the index, and while cars exist schedules a single task
     * 3000 ms later that calls this method again, giving a new car every three seconds.
     */
    private void refreshCarUI(){
        if(carList != null && carList.size() > 0) {

            // Wraps the index. With 3 cars it shows car 0 and sets the index to 1, then shows 1
            // and 2; at index 3 it goes back to 0. If the list shrinks to 2 while the index is 3,
            // the rotation also restarts at 0.
            if (tipsIndex >= carList.size()) {
                tipsIndex = 0;
            }

            Car cardata = carList.get(tipsIndex);
            tipsIndex++;

            // The tag keeps the tap on searchCar in step with the car text now on screen.
            searchCar.setTag(cardata);
            car.setVisibility(View.VISIBLE);
            car.setText(cardata.getPrefix() + cardata.getPlateNumber());
            // A null or empty value shows the "--" placeholder; otherwise the server string is
            // appended as it is.
            if (TextUtils.isEmpty(cardata.getWzts())) {
                wzts.setText("未处理违章 (--)");
            } else {
                wzts.setText("未处理违章 " + cardata.getWzts());
            }
            if (TextUtils.isEmpty(cardata.getWzjfhj())) {
                wzjfhj.setText("违章扣分  --");
            } else {
                wzjfhj.setText("违章扣分 " + cardata.getWzjfhj());
            }
            if (TextUtils.isEmpty(cardata.getWzfkhj())) {
                wzfkhj.setText("罚款金额  --");
            } else {
                wzfkhj.setText("罚款金额 " + cardata.getWzfkhj());
            }

            // The TimerTask runs on the timer's own thread, so the view update is posted back to
            // the UI thread. It goes on only while this timer is still the running one: onPause
            // may have stopped it, or getMember replaced it, before the post runs.
            final Timer current = timer;
            // schedule with a delay runs once, so the chain continues only because each run calls
            // refreshCarUI again. This relies on timer being the live timer set in getMember.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timer == current) {
                                refreshCarUI();
                            }
                        }
                    });
                }
            }, 3 * 1000);

        } else{
            // With no cars the card is hidden and nothing is scheduled, so the rotation stops
            // until a reload brings cars back.
            car.setVisibility(View.GONE);
            wzts.setText("未处理违章 (--)");
            wzjfhj.setText("违章扣分  --");
            wzfkhj.setText("罚款金额  --");
        }
    }
}
