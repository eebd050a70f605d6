/*
 * Shows the signed-in user's cars in a rotating banner and opens the inspection entry screen for
 * the car currently on display. onCreateView finds the views and wires the listeners, then builds
 * a CarBannerUtils over bannerList. Each onResume calls getData, which requests the car list with
 * a millisecond timestamp and its MD5, refills bannerList in place and re-initialises the banner.
 * The click handler reads the banner's current position as an index into bannerList, so the list
 * and the banner pages must stay in the same order.
 */
package com.dorvaren.violation.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.fragment.IFFragment;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.activity.AddCarActivity;
import com.dorvaren.violation.index.activity.AddNianJianActivity;
import com.dorvaren.violation.index.model.CarBannerUtils;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 年检
 */
public class NianJianFragment extends IFFragment implements View.OnClickListener {
    /**
     * Host cast to BaseActivity once in onCreateView; onClick needs its checkIsLogin, and a host
     * of any other type fails here with ClassCastException.
     */
    private BaseActivity activity;

    private CarBannerUtils bannerUtils;
    /**
     * Only ever cleared and refilled, never reassigned, because the banner helper is handed this
     * object when it is built.
     */
    private ArrayList<Car> bannerList = new ArrayList<>();

    private RelativeLayout add_layout;
    private TextView add_car;
    private ConvenientBanner convenientBanner;
    private TextView btn_nianjian;
    private TextView btn_nianjian2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nian_jian, container, false);
        activity = (BaseActivity) getActivity();
        // init must run before initData, which attaches listeners to the views init looks up and
        // builds the banner on them; in the other order initData would hit null fields.
        init(view);
        initData();
        return view;
    }

    private void init(View view) {
        add_layout = (RelativeLayout) view.findViewById(R.id.add_layout);
        add_car = (TextView) view.findViewById(R.id.add_car);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        btn_nianjian = (TextView) view.findViewById(R.id.btn_nianjian);
        btn_nianjian2 = (TextView) view.findViewById(R.id.btn_nianjian2);
    }

    private void initData() {
        add_car.setOnClickListener(this);
        btn_nianjian.setOnClickListener(this);
        btn_nianjian2.setOnClickListener(this);
        // Built once per view; getData later calls its init after each refill rather than building
        // a new helper.
        bannerUtils = new CarBannerUtils(getActivity(), convenientBanner, bannerList, null, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from AddCarActivity or AddNianJianActivity
        // started by onClick, so the banner reflects the server's current list.
        getData();
    }

    private void getData() {
        User user = DorvarenContext.getInstance().getCurrentUser();
        if (user != null) {
            // Each request is stamped with the current time in milliseconds and that string's MD5
            // hex digest, computed fresh for every call.
            String ts = String.valueOf(new Date().getTime());
            HttpManager.IndexHttp().getcarlist(user.getOpenId(), user.getUnionId(), ts, MD5.hexMD5(ts), new ResultCallback(getActivity()) {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result == null) {
                        WinToast.toast(NianJianFragment.this.getContext(), R.string.system_reponse_data_error);
                    } else {
                        try {
                            String code = result.getString("code");
                            // Only code "0" counts as success. Any other code, a null result, or a
                            // missing "code" or "cars" key (getString throws JSONException into
                            // the catch) all end in the same data-error toast, leaving the
                            // previous cars on screen.
                            if ("0".equals(code)) {
                                String list = result.getString("cars");
                                Gson gson = new Gson();
                                // The "cars" value must be a JSON array of Car. A malformed value
                                // throws and ends in the catch below, before the list is touched,
                                // so the banner and the list keep the same cars.
                                List<Car> cars = gson.fromJson(list, new TypeToken<List<Car>>() {
                                }.getType());
                                bannerList.clear();
                                bannerList.addAll(cars);
                                //初始化轮播
                                bannerUtils.init();

                                // With at least one car the add layout is shown and paging starts
                                // at 8000 ms, one page every 8 seconds; an empty list hides the
                                // layout.
                                if (bannerList.size() > 0) {
                                    add_layout.setVisibility(View.VISIBLE);
                                    convenientBanner.startTurning(8000L);
                                } else {
                                    add_layout.setVisibility(View.GONE);
                                }
                            } else {
                                WinToast.toast(NianJianFragment.this.getContext(), R.string.system_reponse_data_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WinToast.toast(NianJianFragment.this.getContext(), R.string.system_reponse_data_error);
                        }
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
            // With no signed-in user nothing is requested and bannerList keeps whatever it last
            // held; only the layout is hidden.
            add_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored unless checkIsLogin returns true.
        if (activity.checkIsLogin()) {
            switch (v.getId()) {
                case R.id.add_car:
                    startActivity(new Intent(activity, AddCarActivity.class));
                    break;
                case R.id.btn_nianjian:
                    if (bannerList.size() > 0) {
                        // The banner position is used directly as a list index, e.g. the third
                        // page shown gives index 2 and bannerList.get(2).
                        int index = convenientBanner.getCurrentItem();
                        Car car = bannerList.get(index);
                        Intent intent = new Intent(activity, AddNianJianActivity.class);
                        intent.putExtra("data", car);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(activity, AddCarActivity.class));
                    }
                    break;
                // btn_nianjian2 behaves exactly like btn_nianjian.
                case R.id.btn_nianjian2:
                    if (bannerList.size() > 0) {
                        int index = convenientBanner.getCurrentItem();
                        Car car = bannerList.get(index);
                        Intent intent = new Intent(activity, AddNianJianActivity.class);
                        intent.putExtra("data", car);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(activity, AddCarActivity.class));
                    }
                    break;
            }
        }
    }
}
