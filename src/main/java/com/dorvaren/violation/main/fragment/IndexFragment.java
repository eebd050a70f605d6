/*
 * Drives the home screen: a fixed image banner, a grid of service buttons, a rotating line of
 * top-user tips and a list of the signed-in user's cars. Each onResume creates a fresh Timer and
 * fires three requests. The config request picks system or manual search mode and, in system mode,
 * loads the car list. The member request fills the membership flag and mobile number that the fuel
 * button checks. The tips request starts a loop that shows one tip every three seconds until
 * onPause cancels the timer. A broadcast receiver reloads the car list after login or car changes,
 * and onClick routes each button to a tab switch or an activity.
 */
package com.dorvaren.violation.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.fragment.IFFragment;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.Banner;
import com.dorvaren.violation.common.utils.BannerUtils;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchJiazhaoActivity;
import com.dorvaren.violation.index.activity.ArtificialSearchWeizhangActivity;
import com.dorvaren.violation.index.activity.BindMobileActivity;
import com.dorvaren.violation.index.activity.CarListActivity;
import com.dorvaren.violation.index.activity.GasListActivity;
import com.dorvaren.violation.index.activity.HuanZhengActivity;
import com.dorvaren.violation.index.activity.WeiZhangActivity;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.main.model.TopUser;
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
 * 首页
 */
public class IndexFragment extends IFFragment implements View.OnClickListener {
    /**
     * Service buttons that onClick tells apart by view id; btn_wzbl, btn_person_search and add_car
     * are also shown or hidden by getConfig to match the search mode.
     */
    private LinearLayout btn_wztx;
    private LinearLayout btn_wzcx;
    private LinearLayout btn_fdjf;
    private LinearLayout btn_wzbl;
    private LinearLayout btn_clnj;
    private LinearLayout btn_jzhf;
    private LinearLayout btn_jzcf;
    private LinearLayout btn_gdfw;
    private LinearLayout btn_etc;
    private LinearLayout btn_person_search;
    /**
     * Banner view; initData sizes it to the screen width and starts its automatic page turning.
     */
    ConvenientBanner convenientBanner;
    BannerUtils bannerUtils;
    /**
     * Backing list for the banner; initData refills it before bannerUtils.init() is called.
     */
    private List<Banner> bannerList = new ArrayList<>();
    /**
     * Timer for the tip rotation; it is created in onResume and cancelled and nulled in onPause,
     * so a null value means the fragment is paused and no further tips are scheduled.
     */
    private Timer timer;

    private ImageView imageShow;
    private TextView tipsShow;
    private LinearLayout car_list_layout;
    private LinearLayout car_list;
    private LinearLayout add_car;
    private LinearLayout my_car_list;
    private LinearLayout btn_yhjy;
    /**
     * Position of the next tip to show; getIndexTopUsers resets it to 0 once it reaches the list
     * size.
     */
    private int tipsIndex = 0;
    /**
     * Null until the tips request succeeds; getIndexTopUsers fetches while this is null and
     * rotates through it once it is set.
     */
    private ArrayList<TopUser> tipsArray = null;
    /**
     * Created and registered in onCreateView and unregistered in onDestroyView.
     */
    private RefreshCarListRecevier receiver;
    /**
     * Hosting activity cast to BaseActivity; used for the login check, receiver registration and
     * the bind call in refreshUI.
     */
    private BaseActivity base;
    /**
     * Footer tab fragment; three buttons switch to one of its tabs by key instead of opening an
     * activity.
     */
    private TabsFragment tabs;
    /**
     * Stays true until a config response sets system_run_type to 1; it chooses the target of the
     * violation-search button.
     */
    private boolean isSystemSearch = true;
    /**
     * Membership flag from getMemberInfo; only 1 counts as a member, so the default 0 sends the
     * fuel button to the membership page until the response arrives.
     */
    private int isMember = 0;
    /**
     * Mobile number from getMemberInfo, with a JSON null stored as an empty string so that
     * TextUtils.isEmpty routes the user to the binding page.
     */
    private String mobile;

    /**
     * Inflates the layout, registers the refresh receiver, then binds views and fills the banner;
     * it returns the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mInflate = inflater.inflate(R.layout.fragment_index, container, false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_message_refresh_car_list");
        intentFilter.addAction("action_message_refresh_login");
        receiver = new RefreshCarListRecevier();
        // The host must be a BaseActivity or this cast throws; the same reference later
        // unregisters nothing itself, since onDestroyView uses getActivity().
        base = (BaseActivity) getActivity();
        // Both actions lead to getCarList, so a login or a car change reloads the car rows while
        // this view exists.
        base.registerReceiver(receiver, intentFilter);

        // init must run before initData, because initData reads convenientBanner's layout params.
        init(mInflate);
        initData();
        return mInflate;
    }

    /**
     * Looks up every view, routes all button clicks to this fragment's onClick, and finds the
     * footer tab fragment.
     */
    private void init(View mInflate) {
        convenientBanner = (ConvenientBanner) mInflate.findViewById(R.id.convenientBanner);
        btn_wztx = (LinearLayout) mInflate.findViewById(R.id.btn_wztx);
        btn_wzcx = (LinearLayout) mInflate.findViewById(R.id.btn_wzcx);
        btn_fdjf = (LinearLayout) mInflate.findViewById(R.id.btn_fdjf);
        btn_wzbl = (LinearLayout) mInflate.findViewById(R.id.btn_wzbl);
        btn_clnj = (LinearLayout) mInflate.findViewById(R.id.btn_clnj);
        btn_jzhf = (LinearLayout) mInflate.findViewById(R.id.btn_jzhf);
        btn_jzcf = (LinearLayout) mInflate.findViewById(R.id.btn_jzcf);
        btn_gdfw = (LinearLayout) mInflate.findViewById(R.id.btn_gdfw);
        btn_etc = (LinearLayout) mInflate.findViewById(R.id.btn_etc);
        imageShow = (ImageView) mInflate.findViewById(R.id.imageShow);
        tipsShow = (TextView) mInflate.findViewById(R.id.tipsShow);
        car_list_layout = (LinearLayout) mInflate.findViewById(R.id.car_list_layout);
        car_list = (LinearLayout) mInflate.findViewById(R.id.car_list);
        my_car_list = (LinearLayout) mInflate.findViewById(R.id.my_car_list);
        add_car = (LinearLayout) mInflate.findViewById(R.id.add_car);
        btn_person_search = (LinearLayout) mInflate.findViewById(R.id.btn_person_search);
        btn_yhjy = (LinearLayout) mInflate.findViewById(R.id.btn_yhjy);

        btn_wztx.setOnClickListener(this);
        btn_wzcx.setOnClickListener(this);
        btn_fdjf.setOnClickListener(this);
        btn_wzbl.setOnClickListener(this);
        btn_clnj.setOnClickListener(this);
        btn_jzhf.setOnClickListener(this);
        btn_jzcf.setOnClickListener(this);
        btn_gdfw.setOnClickListener(this);
        btn_etc.setOnClickListener(this);
        add_car.setOnClickListener(this);
        my_car_list.setOnClickListener(this);
        btn_person_search.setOnClickListener(this);
        btn_yhjy.setOnClickListener(this);
        // Looked up in the activity's fragment manager, so the activity must host a TabsFragment
        // with this id before this runs.
        tabs = (TabsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.footer_tab);
    }

    /**
     * Each case either switches a footer tab or starts an activity; cases that start an activity
     * first call base.checkIsLogin() and return when it is false, leaving nothing opened.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wztx://违章提醒
                // Switches tabs without a login check, as do the two other tab cases.
                tabs.OnTabSelected("tab_four");
                break;
            case R.id.btn_wzcx://违章查询
                if (!base.checkIsLogin()) return;
                // The mode comes from the latest config response: system mode opens the add-car
                // screen, manual mode opens the manual violation search.
                if (isSystemSearch) {//如果是系统查询
                    startActivity(new Intent(getActivity(), AddCarActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ArtificialSearchWeizhangActivity.class));
                }
                break;
            case R.id.btn_fdjf://罚点积分
                tabs.OnTabSelected("tab_two");
                break;
            case R.id.btn_wzbl://违章办理
                if (!base.checkIsLogin()) return;
                startActivity(new Intent(getActivity(), CarListActivity.class));
                break;
            case R.id.btn_clnj://处理年检
                tabs.OnTabSelected("tab_three");
                break;
            case R.id.btn_jzhf://驾照换证
                if (!base.checkIsLogin()) return;
                startActivity(new Intent(getActivity(), HuanZhengActivity.class));
                break;
            case R.id.btn_jzcf://驾照查分
                if (!base.checkIsLogin()) return;
                startActivity(new Intent(getActivity(), ArtificialSearchJiazhaoActivity.class));
                break;
            case R.id.btn_gdfw://更多服务
                // The button's tag acts as an open/closed flag, and it must be set before the
                // first click because getTag() is dereferenced. For "0" the tag becomes "1" and
                // the row holding btn_etc is shown; any other tag sets "0" and hides that row.
                if ("0".equals(btn_gdfw.getTag().toString())) {
                    btn_gdfw.setTag("1");
                    ((View) btn_etc.getParent()).setVisibility(View.VISIBLE);
                } else {
                    btn_gdfw.setTag("0");
                    ((View) btn_etc.getParent()).setVisibility(View.GONE);
                }
                break;
            case R.id.btn_etc://ETC
                // Opens the shared web detail screen with a fixed page address passed as the "url"
                // extra.
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                intent.putExtra("url", ImageUtils.getImageUrl("https://etc.yigaosu.com/etcfree/index.html#/?mn=YOUR_ETC_MN_ID"));
                startActivity(intent);
                break;
            case R.id.add_car://添加车辆
                if (!base.checkIsLogin()) return;
                startActivity(new Intent(getActivity(), AddCarActivity.class));
                break;
            case R.id.my_car_list://我的车辆
                if (!base.checkIsLogin()) return;
                startActivity(new Intent(getActivity(), CarListActivity.class));
                break;
            case R.id.btn_person_search://人工查询
                if (!base.checkIsLogin()) return;
                startActivity(new Intent(getActivity(), ArtificialSearchWeizhangActivity.class));
                break;
            case R.id.btn_yhjy://油惠加油
                if (!base.checkIsLogin()) return;
                // Three outcomes: a member with a stored mobile opens the gas list with that
                // number, a member without one goes to mobile binding, and a non-member goes to
                // the membership purchase page.
                if (isMember == 1) {//是会员
                    if (TextUtils.isEmpty(mobile)) {//无手机号
                        startActivity(new Intent(getActivity(), BindMobileActivity.class));
                    } else {//有手机号
                        intent = new Intent(getActivity(), GasListActivity.class);
                        intent.putExtra("mobile", mobile);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), OpenVipActivity.class));
                }
                break;
        }
    }

    /**
     * Sizes the banner, fills it with two fixed images and starts the automatic paging.
     */
    private void initData() {
        bannerUtils = new BannerUtils(getActivity(), convenientBanner, bannerList, null, 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
        // Height keeps a 354:792 ratio to the screen width using integer maths; for example, a
        // width of 1080 gives 1080 * 354 / 792 = 482.
        layoutParams.height = ScreenUtil.getDisplayWidth() * 354 / 792;
        convenientBanner.setLayoutParams(layoutParams);
        // Clearing first means that calling this again never stacks duplicate banners.
        bannerList.clear();
        Banner banner = new Banner();
        banner.setImg(ImageUtils.getImageUrl("static/xcx/index/1548836353223005.jpg"));
        bannerList.add(banner);
        banner = new Banner();
        banner.setImg(ImageUtils.getImageUrl("static/xcx/index/1548837689500433.jpg"));
        bannerList.add(banner);
        // init runs only after both entries are in the list that was handed to the BannerUtils
        // constructor.
        bannerUtils.init();
        // Pages turn every 8000 ms.
        convenientBanner.startTurning(8000);
    }

    /**
     * 获取车辆列表
     */
    private void getCarList() {
        // Without a current user the car section is hidden and no request is made.
        User user = DorvarenContext.getInstance().getCurrentUser();
        if (user != null) {
            // Each request sends the current epoch milliseconds plus their MD5 hex as the sign;
            // this pair is also built by getConfig, getMemberInfo and getIndexTopUsers.
            String currentTime = String.valueOf(new Date().getTime());
            final String sign = MD5.hexMD5(currentTime);
            HttpManager.IndexHttp().getcarlist(user.getOpenId(), user.getUnionId(), currentTime, sign, new ResultCallback(getActivity()) {

                @Override
                public void onSuccess(JSONObject data) {
                    if (data != null) {
                        try {
                            String code = data.getString("code");
                            // Any code other than "0" shows the generic data-error toast and
                            // leaves the existing rows untouched.
                            if ("0".equals(code)) {
                                String carsJson = data.getString("cars");
                                Gson gson = new Gson();
                                // Parses the "cars" string as a JSON array; a missing key or
                                // malformed JSON throws and reaches the catch below.
                                ArrayList<Car> cars = gson.fromJson(carsJson, new TypeToken<List<Car>>() {
                                }.getType());
                                if (cars.size() > 0) {
                                    car_list_layout.setVisibility(View.VISIBLE);
                                    // Old rows are removed before new ones are added, so repeated
                                    // refreshes from onResume or the receiver do not duplicate
                                    // cars.
                                    car_list.removeAllViews();
                                    for (int i = 0; i < cars.size(); i++) {
                                        final Car car = cars.get(i);
                                        final View indexCar = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_fragment, null);
                                        TextView name = (TextView) indexCar.findViewById(R.id.name);
                                        TextView tips = (TextView) indexCar.findViewById(R.id.tips);
                                        name.setText(car.getPrefix() + car.getPlateNumber());
                                        indexCar.setTag(car);
                                        // Each row opens the violation screen with its own Car
                                        // passed as the "data" extra; the final local captures the
                                        // right car for each iteration.
                                        indexCar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                Intent intent = new Intent(getActivity(), WeiZhangActivity.class);
                                                intent.putExtra("data", car);
                                                startActivity(intent);
                                            }
                                        });
                                        // An isdetail of "0" shows the car's message in red.
                                        // Otherwise a grey summary is filled with the violation
                                        // count, the penalty points total and the fine total
                                        // (wzts, wzjfhj and wzfkhj).
                                        if ("0".equals(car.getIsdetail())) {
                                            tips.setTextColor(getResources().getColor(R.color.red));
                                            tips.setText(car.getMsg());
                                        } else {
                                            tips.setTextColor(getResources().getColor(R.color.color_grey_888888));
                                            tips.setText(String.format(getString(R.string.fragment_index_9), car.getWzts(), car.getWzjfhj(), car.getWzfkhj()));
                                        }
                                        car_list.addView(indexCar);
                                    }
                                } else {
                                    // An empty car list hides the whole section.
                                    car_list_layout.setVisibility(View.GONE);
                                }
                            } else {
                                WinToast.toast(getContext(), R.string.system_reponse_data_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WinToast.toast(getContext(), R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(getContext(), R.string.system_reponse_data_error);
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
            car_list_layout.setVisibility(View.GONE);
        }
    }

    /**
     * A new Timer is made on every resume because onPause cancels the previous one, and a
     * cancelled Timer cannot take new tasks.
     */
    @Override
    public void onResume() {
        super.onResume();
        timer = new Timer();
        getIndexTopUsers();
        getConfig();
        getMemberInfo();
    }

    /**
     * Loads the system config; in system mode it shows the add-car, handling and car-list parts
     * and then loads the cars, and in manual mode it hides them and shows manual search.
     */
    private void getConfig() {
        String currentTime = String.valueOf(new Date().getTime());
        String sign = MD5.hexMD5(currentTime);
        HttpManager.IndexHttp().systemconfig(currentTime, sign, new ResultCallback(getActivity()) {
            @Override
            public void onSuccess(JSONObject result) {
                // Dismisses any shared progress dialog once a response arrives, whatever the
                // response holds.
                LoadingDialog.dismissProgressDialog();
                if (result != null) {
                    try {
                        if ("0".equals(result.getString("code"))) {
                            JSONObject data = result.getJSONObject("data");
                            // A non-numeric value makes Integer.valueOf throw, which ends in the
                            // error toast with the mode left unchanged; a non-"0" code changes
                            // nothing and shows no message.
                            int system_run_type = Integer.valueOf(data.getString("system_run_type"));//1：人工查询，其他：系统查询
                            if (system_run_type == 1) {
                                isSystemSearch = false;
                            } else {
                                isSystemSearch = true;
                            }
                            if (isSystemSearch) {//系统查询
                                add_car.setVisibility(View.VISIBLE);
                                btn_person_search.setVisibility(View.GONE);
                                btn_wzbl.setVisibility(View.VISIBLE);
                                // The car list is fetched only here in system mode; in manual mode
                                // it stays hidden.
                                getCarList();
                            } else {
                                car_list_layout.setVisibility(View.GONE);
                                add_car.setVisibility(View.GONE);
                                btn_person_search.setVisibility(View.VISIBLE);
                                btn_wzbl.setVisibility(View.GONE);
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

    /**
     * Runs only for a user who has a non-empty token; it stores the membership flag and mobile in
     * fields that onClick reads later.
     */
    private void getMemberInfo() {
        User user = DorvarenContext.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            String token = user.getToken();
            String currentTime = String.valueOf(new Date().getTime());
            String tk = MD5.hexMD5(currentTime);
            HttpManager.IndexHttp().getMemberinfo(token, currentTime, tk, new ResultCallback(getActivity()) {

                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        try {
                            String code = result.getString("code");
                            if ("0".equals(code)) {
                                JSONObject data = result.getJSONObject("data");
                                isMember = data.getInt("isMember");//会员状态，1为会员
                                // isNull covers both a missing key and a JSON null, so mobile is
                                // never null after a successful response.
                                mobile = data.isNull("mobile") ? "" : data.getString("mobile");
                                // Copies the mobile onto the shared current user so other screens
                                // see the same value.
                                DorvarenContext.getInstance().getCurrentUser().setMobile(mobile);
                            } else {
                                // On a non-zero code the server's own msg text is shown instead of
                                // the generic error.
                                WinToast.toast(getActivity(), result.getString("msg"));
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
    }

    /**
     * Cancelling and nulling the timer stops the tip loop, because every reschedule in
     * getIndexTopUsers checks for a non-null timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Fetches the tips when none are loaded, otherwise shows the next one and schedules the next
     * call on the timer after 3000 ms. When called from the timer it runs on the timer's thread,
     * which is why refreshUI posts to the UI thread.
     */
    private void getIndexTopUsers() {
        if (tipsArray == null) {//如果没有数据
            String currentTime = String.valueOf(new Date().getTime());
            String sign = MD5.hexMD5(currentTime);
            HttpManager.IndexHttp().getIndexTopUsers(currentTime, sign, new ResultCallback(getActivity()) {

                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        try {
                            if ("0".equals(result.getString("code"))) {
                                String topUsersJson = result.getString("topUsers");
                                Gson gson = new Gson();
                                tipsArray = gson.fromJson(topUsersJson, new TypeToken<List<TopUser>>() {
                                }.getType());
                                // Calls itself at once after a successful load, so the first tip
                                // appears without waiting three seconds.
                                getIndexTopUsers();
                            } else {
                                // A non-zero code retries the fetch after 3000 ms, as do a parse
                                // failure and a cancelled request; a null result only shows a
                                // toast and stops the loop.
                                if (timer != null) {
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            getIndexTopUsers();
                                        }
                                    }, 3000);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WinToast.toast(getContext(), R.string.system_reponse_data_error);
                            if (timer != null) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        getIndexTopUsers();
                                    }
                                }, 3000);
                            }
                        }
                    } else {
                        WinToast.toast(getContext(), R.string.system_reponse_data_error);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (timer != null) {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                getIndexTopUsers();
                            }
                        }, 3000);
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        } else if (tipsArray.size() > 0) {//如果有数据
            // Wraps around the list: with 3 tips the shown index runs 0, 1, 2, then resets to 0 on
            // the fourth call.
            if (tipsIndex == tipsArray.size()) {
                tipsIndex = 0;
            }
            TopUser topUser = tipsArray.get(tipsIndex);
            tipsIndex++;
            String headerimg = topUser.getHeaderimg();
            // A missing or empty avatar falls back to a default image path, and both cases are
            // resolved through ImageUtils.getImageUrl.
            if (headerimg == null || headerimg.isEmpty()) {
                headerimg = ImageUtils.getImageUrl("static/xcx/my/use.png");
            } else {
                headerimg = ImageUtils.getImageUrl(headerimg);
            }
            refreshUI(headerimg, topUser.getLang());
            // Scheduling stops once onPause has nulled the timer; a fresh loop begins from the
            // next onResume.
            if (timer != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getIndexTopUsers();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView so broadcasts stop reaching this view
     * after it is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Reloads the car list whenever either of the two registered actions arrives.
     */
    private class RefreshCarListRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action list matches the IntentFilter built in onCreateView; getCarList itself
            // decides whether the section is shown.
            if (action.equals("action_message_refresh_car_list") || action.equals("action_message_refresh_login")) {
                getCarList();
            }
        }
    }

    /**
     * Posts the avatar and tip text to the UI thread, because timer-driven calls arrive on a
     * background thread; the avatar URL is passed to base.bind with imageShow.
     */
    private void refreshUI(final String headerimg, final String title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                base.bind(imageShow, headerimg);
                tipsShow.setText(title);
            }
        });
    }
}
