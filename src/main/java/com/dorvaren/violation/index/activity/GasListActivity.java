/*
 * Lists nearby gas stations. Once location permission is granted it starts a repeating location
 * client; the first successful fix stops the client, stores the coordinates and sends a login
 * request, and only a login answered with code "200" leads to the station request that fills the
 * adapter. The mobile number comes from the launching intent and is written onto the current user.
 * The location client is created in initLocation, started in startLocation, stopped on the first
 * fix and destroyed in onDestroy.
 */
package com.dorvaren.violation.index.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.adapter.GasListAdapter;
import com.dorvaren.violation.index.model.GasInfo;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class GasListActivity extends BaseActivity {

    private User user;
    private String mobile;
    private ImageView bg_banner;
    private ListView listview;
    private GasListAdapter adapter;
    /**
     * Null until initLocation succeeds, and set back to null by destroyLocation.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Both coordinates stay 0 until the first successful fix, which is what triggers the requests
     * that send them.
     */
    private double longitude=0;//经度
    private double latitude=0;//纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_list,true);
        mobile=getIntent().getStringExtra("mobile");
        setTitle("优惠加油");
        init();
    }

    private void init() {
        user= DorvarenContext.getInstance().getCurrentUser();
        // Writes the intent's mobile onto the user object from the app context; the requests also
        // send mobile directly.
        user.setMobile(mobile);
        bg_banner=findViewById(R.id.bg_banner);
        listview=findViewById(R.id.listview);
        adapter=new GasListAdapter(this);
        listview.setAdapter(adapter);
        LinearLayout.LayoutParams bg_banner_params = (LinearLayout.LayoutParams) bg_banner.getLayoutParams();
        // Height is width × 287 / 1080, e.g. 1080 px wide gives 287 px; multiplying first keeps
        // integer division from losing precision.
        bg_banner_params.height = ScreenUtil.getDisplayWidth() * 287 / 1080;
        bg_banner.setLayoutParams(bg_banner_params);
        // Location only starts inside the granted callback, so without the permission the list
        // never loads.
        checkSelfPermission(REQUEST_LOCATION, new PermissionCallBack() {
            @Override
            public void doPermissionGranted() {
                initLocation();
                startLocation();
            }
        });
    }

    /**
     * 初始化定位
     *
     */
    private void initLocation() {
        try {
            // The privacy show and agree flags are set before the client is built.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            //初始化client
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = getDefaultOption();
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // Battery-saving mode without GPS priority, so fixes come mainly from network sources.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        // With single-shot off, fixes keep arriving every 2 seconds until the listener stops the
        // client.
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // This is a static setting, so it applies to every client, not just this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                if (location.getErrorCode()==0) {
                    // Stopping first keeps the later 2-second updates from sending the login
                    // again.
                    stopLocation();
                    longitude=location.getLongitude();
                    latitude=location.getLatitude();
                    tuanyouLogin();
                }else{
                    // On a failed fix the client keeps running, so the next update tries again.
                    WinToast.toast(GasListActivity.this,"定位失败:"+location.getErrorInfo());
                }
            }else{
                WinToast.toast(GasListActivity.this,"定位失败,请关闭当前页面重新进入!");
            }
        }

    };

    /**
     * 登录
     */
    public void tuanyouLogin()
    {
        // The dialog is closed in onSuccess before the response is checked.
        LoadingDialog.showProgressDialog(this);
        String timestamp=String.valueOf(new Date().getTime());
        // Sends the mobile, the user's token and the timestamp with its MD5 hex.
        HttpManager.IndexHttp().tuanyouLogin(mobile,user.getToken(), timestamp,MD5.hexMD5(timestamp),new ResultCallback(GasListActivity.this) {

            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismissProgressDialog();
                if(response!=null){
                    try
                    {
                        if("200".equals(response.getString("code")))
                        {
                            // Stations are only requested after the login succeeds.
                            gasListV2();
                        }else{
                            WinToast.toast(GasListActivity.this, response.getString("message"));
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        WinToast.toast(GasListActivity.this, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(GasListActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * 查询加油站列表
     */
    public void gasListV2()
    {
        LoadingDialog.showProgressDialog(this);
        String timestamp=String.valueOf(new Date().getTime());
        // Latitude goes before longitude, both as strings, followed by a fixed "50" argument.
        HttpManager.IndexHttp().gasListV2(String.valueOf(latitude),String.valueOf(longitude),"50",mobile,timestamp,MD5.hexMD5(timestamp),new ResultCallback(GasListActivity.this) {

            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismissProgressDialog();
                if(response!=null){
                    try
                    {
                        if("200".equals(response.getString("code"))){
                            JSONObject jsonObject = response.getJSONObject("result");
                            String gasInfoList = jsonObject.getString("gasInfoList");
                            Gson gson = new Gson();
                            // gasInfoList is read as a JSON string and turned into GasInfo objects
                            // by Gson with a list TypeToken.
                            ArrayList<GasInfo> gasInfos = gson.fromJson(gasInfoList, new TypeToken<List<GasInfo>>() {}.getType());
                            // Clearing first makes each response replace the list rather than add
                            // to it.
                            adapter.getList().clear();
                            adapter.addList(gasInfos);
                            adapter.notifyDataSetChanged();
                        }else{
                            WinToast.toast(GasListActivity.this, response.getString("message"));
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        WinToast.toast(GasListActivity.this, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(GasListActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

            @Override
            public void onFinished() {

            }

        });

    }

    /**
     * 开始定位。
     *
     */
    private void startLocation(){
        try {
            // 设置定位参数
            if (null != locationClient) {
                // The option is applied again before starting.
                locationClient.setLocationOption(locationOption);
                // 启动定位
                locationClient.startLocation();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 停止定位。
     *
     */
    private void stopLocation(){
        try{
            // 停止定位
            locationClient.stopLocation();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 销毁定位。
     *
     */
    private void destroyLocation(){
        // The null check makes this a no-op when initLocation never built a client.
        if (null != locationClient) {
            locationClient.onDestroy();
            // Clearing the references lets a later call skip straight past the check.
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client along with the activity.
        destroyLocation();
    }

}
