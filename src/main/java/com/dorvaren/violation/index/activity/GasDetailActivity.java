/*
 * Shows one gas station passed in under the "data" intent extra, loads its per-fuel price list
 * from the server, and lets the user pick a fuel type and then a gun before opening an external
 * page through an ACTION_VIEW intent. init fills the header from the passed GasInfo, then requests
 * the detail; its callback selects fuel index 0 and builds both button grids. The two selection
 * indexes are shared state: choosing a fuel type replaces gunNos and resets the gun index to -1,
 * and the action button refuses to go on while that index is negative. Both grids are rebuilt from
 * scratch on every selection change.
 */
package com.dorvaren.violation.index.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.model.GasInfo;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GasDetailActivity extends BaseActivity {

    private User user;
    private GasInfo gasInfo;
    /**
     * Gun entries of the currently selected fuel type; replaced whenever the fuel selection
     * changes, and null until a detail response with a non-empty price list arrives.
     */
    private JSONArray gunNos;
    private JSONArray oilPriceList;
    private ImageView bg_banner;
    private LinearLayout oil_price_list,gun_nos;
    private TextView gasName,distance,businessHours,priceYfq,priceGun,priceOfficial,btn_jiayou;
    /**
     * -1 means nothing selected, otherwise an index into oilPriceList; set to 0 once the detail
     * loads.
     */
    private int current_oil_price_index=-1;
    /**
     * -1 means no gun picked; reset to -1 every time gunNos is replaced so it never points into
     * another fuel type's list.
     */
    private int current_gun_no_index=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_detail,true);
        setTitle("优惠加油");
        // gasInfo has to be present, since init reads its fields and gas id right away.
        gasInfo= (GasInfo) getIntent().getSerializableExtra("data");
        init();
    }

    private void init() {
        // The user's mobile is sent with both requests on this screen.
        user= DorvarenContext.getInstance().getCurrentUser();
        bg_banner=findViewById(R.id.bg_banner);
        oil_price_list=findViewById(R.id.oil_price_list);
        gun_nos=findViewById(R.id.gun_nos);
        gasName=findViewById(R.id.gasName);
        distance=findViewById(R.id.distance);
        businessHours=findViewById(R.id.businessHours);
        priceYfq=findViewById(R.id.priceYfq);
        priceGun=findViewById(R.id.priceGun);
        priceOfficial=findViewById(R.id.priceOfficial);
        btn_jiayou=findViewById(R.id.btn_jiayou);
        LinearLayout.LayoutParams bg_banner_params = (LinearLayout.LayoutParams) bg_banner.getLayoutParams();
        // Banner height is half the display width, e.g. a 1080 px wide screen gives a 540 px
        // banner.
        bg_banner_params.height = ScreenUtil.getDisplayWidth() / 2;
        bg_banner.setLayoutParams(bg_banner_params);
        bind(bg_banner,gasInfo.getGasLogoBig());
        gasName.setText(gasInfo.getGasName());
        distance.setText(gasInfo.getDistance()+"公里 | "+gasInfo.getCountyName()+"-"+gasInfo.getGasAddress());
        businessHours.setText("营业时间："+gasInfo.getBusinessHours());
        btn_jiayou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picked gun there is no gunNo to send, so the request is not made.
                if (current_gun_no_index<0){
                    WinToast.toast(GasDetailActivity.this,"请选择油枪");
                    return;
                }
                // Current epoch milliseconds as a string; its MD5 hex is sent beside it, so each
                // request gets a fresh pair.
                String timestamp = String.valueOf(new Date().getTime());
                HttpManager.IndexHttp().getSecretCode(user.getMobile(),timestamp,MD5.hexMD5(timestamp),new ResultCallback(GasDetailActivity.this) {

                    @Override
                    public void onSuccess(JSONObject response) {
                        LoadingDialog.dismissProgressDialog();
                        if(response!=null){
                            try
                            {
                                // The code is compared as a string; any other value shows the
                                // server's "message" text.
                                if("200".equals(response.getString("code"))){
                                    // The returned result becomes authCode, sent together with the
                                    // station id and the gunNo at the selected index of the
                                    // current fuel type's gunNos.
                                    Uri uri = Uri.parse("https://open.czb365.com/redirection/todo/?platformType=PLATFORM_TYPE_PLACEHOLDER&authCode="+response.getString("result")+"&gasId="+gasInfo.getGasId()+"&gunNo="+gunNos.getJSONObject(current_gun_no_index).getString("gunNo"));
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                }else{
                                    WinToast.toast(GasDetailActivity.this, response.getString("message"));
                                }
                            }catch(Exception e)
                            {
                                // Any missing key or parse failure ends in the generic data-error
                                // toast.
                                e.printStackTrace();
                                WinToast.toast(GasDetailActivity.this, R.string.system_reponse_data_error);
                            }
                        }else{
                            WinToast.toast(GasDetailActivity.this, R.string.system_reponse_data_error);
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
        });

        // Same timestamp and MD5 pairing as the action button's request.
        String timestamp = String.valueOf(new Date().getTime());

        HttpManager.IndexHttp().getGasDetail(gasInfo.getGasId(),user.getMobile(),timestamp,MD5.hexMD5(timestamp),new ResultCallback(this) {

            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismissProgressDialog();
                if(response!=null){
                    try
                    {
                        if("200".equals(response.getString("code"))){
                            JSONArray jsonArray = response.getJSONArray("result");
                            // Only the first element of the result array is used.
                            JSONObject jo=jsonArray.getJSONObject(0);
                            oilPriceList = jo.getJSONArray("oilPriceList");
                            // With an empty or absent price list the prices stay blank, gunNos
                            // stays null and the action button keeps refusing.
                            if (oilPriceList!=null&&oilPriceList.length()>0){
                                // The index is set before building the grid so the first fuel type
                                // comes out highlighted.
                                current_oil_price_index=0;
                                refreshOilPrice();
                                JSONObject oilPrice = oilPriceList.getJSONObject(current_oil_price_index);
                                priceGun.setText("¥"+oilPrice.getString("priceGun"));
                                priceOfficial.setText("¥"+oilPrice.getString("priceOfficial"));
                                priceYfq.setText("¥"+oilPrice.getString("priceYfq"));
                                gunNos = oilPrice.getJSONArray("gunNos");
                                // A new gun list means no gun is chosen yet.
                                current_gun_no_index=-1;
                                refreshGunNos();
                            }
                        }else{
                            WinToast.toast(GasDetailActivity.this, response.getString("msg"));
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        WinToast.toast(GasDetailActivity.this, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(GasDetailActivity.this, R.string.system_reponse_data_error);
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

    // Lays the oil types out in rows of three
    private void refreshOilPrice() {
        try{
            oil_price_list.removeAllViews();
            int size = oilPriceList.length();
            // Number of rows, rounded up, e.g. 7 entries give ceil(7/3f) = 3 rows, the last
            // holding one entry.
            int count=(int) Math.ceil(size/3f);
            for(int i=0;i<count;i++){
                // Inflated without attaching, then added with its own params so each row gets the
                // 9 dp top margin.
                View view = LayoutInflater.from(this).inflate(R.layout.item_gas_detail, oil_price_list, false);
                TextView one=view.findViewById(R.id.one);
                TextView two=view.findViewById(R.id.two);
                TextView three=view.findViewById(R.id.three);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin= ScreenUtil.dip2px(9);
                oil_price_list.addView(view,params);
                // Row i covers entries 3i, 3i+1 and 3i+2, e.g. row 2 covers 6, 7 and 8.
                int index=i*3;

                one.setText(oilPriceList.getJSONObject(index).getString("oilName"));
                // The entry index rides on the tag; oilPriceItemClick reads it back to know which
                // fuel was tapped.
                one.setTag(index);
                one.setOnClickListener(oilPriceItemClick);
                // The selected entry gets shape_btn12 with white text, the rest shape_btn11 with
                // grey text.
                if (current_oil_price_index==index) {
                    one.setBackgroundResource(R.drawable.shape_btn12);
                    one.setTextColor(getResources().getColor(R.color.white));
                } else {
                    one.setBackgroundResource(R.drawable.shape_btn11);
                    one.setTextColor(getResources().getColor(R.color.system_text_color_79));
                }

                index++;
                if (index<size){
                    two.setText(oilPriceList.getJSONObject(index).getString("oilName"));
                    two.setTag(index);
                    two.setOnClickListener(oilPriceItemClick);
                    if (current_oil_price_index==index) {
                        two.setBackgroundResource(R.drawable.shape_btn12);
                        two.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        two.setBackgroundResource(R.drawable.shape_btn11);
                        two.setTextColor(getResources().getColor(R.color.system_text_color_79));
                    }
                }else{
                    // If the second slot is past the end the third is too, so both are hidden;
                    // INVISIBLE keeps their space in the row.
                    two.setVisibility(View.INVISIBLE);
                    three.setVisibility(View.INVISIBLE);
                }

                index++;
                if (index<size){
                    three.setText(oilPriceList.getJSONObject(index).getString("oilName"));
                    three.setTag(index);
                    three.setOnClickListener(oilPriceItemClick);
                    if (current_oil_price_index==index) {
                        three.setBackgroundResource(R.drawable.shape_btn12);
                        three.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        three.setBackgroundResource(R.drawable.shape_btn11);
                        three.setTextColor(getResources().getColor(R.color.system_text_color_79));
                    }
                }else{
                    three.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception e){
            // An exception stops the build; rows already added stay on screen.
            e.printStackTrace();
        }
    }

    // Lays the gun numbers out in rows of three
    private void refreshGunNos() {
        try{
            gun_nos.removeAllViews();
            // gunNos must be assigned before this runs; both callers set it just beforehand.
            int size = gunNos.length();
            int count=(int) Math.ceil(size/3f);
            for(int i=0;i<count;i++){
                View view = LayoutInflater.from(this).inflate(R.layout.item_gas_detail, gun_nos, false);
                TextView one=view.findViewById(R.id.one);
                TextView two=view.findViewById(R.id.two);
                TextView three=view.findViewById(R.id.three);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin= ScreenUtil.dip2px(9);
                gun_nos.addView(view,params);
                int index=i*3;

                // Each label is the gunNo value with a suffix appended.
                one.setText(gunNos.getJSONObject(index).getString("gunNo")+"号");
                // The tag holds the index that gunNoItemClick reads back.
                one.setTag(index);
                one.setOnClickListener(gunNoItemClick);
                // While current_gun_no_index is -1 no gun is highlighted.
                if (current_gun_no_index==index) {
                    one.setBackgroundResource(R.drawable.shape_btn12);
                    one.setTextColor(getResources().getColor(R.color.white));
                } else {
                    one.setBackgroundResource(R.drawable.shape_btn11);
                    one.setTextColor(getResources().getColor(R.color.system_text_color_79));
                }

                index++;
                if (index<size){
                    two.setText(gunNos.getJSONObject(index).getString("gunNo")+"号");
                    two.setTag(index);
                    two.setOnClickListener(gunNoItemClick);
                    if (current_gun_no_index==index) {
                        two.setBackgroundResource(R.drawable.shape_btn12);
                        two.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        two.setBackgroundResource(R.drawable.shape_btn11);
                        two.setTextColor(getResources().getColor(R.color.system_text_color_79));
                    }
                }else{
                    // Same hiding rule as the fuel grid: a missing second slot means a missing
                    // third.
                    two.setVisibility(View.INVISIBLE);
                    three.setVisibility(View.INVISIBLE);
                }

                index++;
                if (index<size){
                    three.setText(gunNos.getJSONObject(index).getString("gunNo")+"号");
                    three.setTag(index);
                    three.setOnClickListener(gunNoItemClick);
                    if (current_gun_no_index==index) {
                        three.setBackgroundResource(R.drawable.shape_btn12);
                        three.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        three.setBackgroundResource(R.drawable.shape_btn11);
                        three.setTextColor(getResources().getColor(R.color.system_text_color_79));
                    }
                }else{
                    three.setVisibility(View.INVISIBLE);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Repeats the steps run after the detail loads, but for the tapped fuel type: move the
     * highlight, show its three prices, swap in its guns and clear the gun choice.
     */
    private View.OnClickListener oilPriceItemClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag was set as an Integer, so its string form parses back to the entry
                // index.
                current_oil_price_index= Integer.valueOf(v.getTag().toString());
                refreshOilPrice();
                JSONObject oilPrice = oilPriceList.getJSONObject(current_oil_price_index);
                priceGun.setText("¥"+oilPrice.getString("priceGun"));
                priceOfficial.setText("¥"+oilPrice.getString("priceOfficial"));
                priceYfq.setText("¥"+oilPrice.getString("priceYfq"));
                gunNos = oilPrice.getJSONArray("gunNos");
                current_gun_no_index=-1;
                refreshGunNos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only records the tapped gun and rebuilds the grid to move the highlight; the action button
     * reads the index later.
     */
    private View.OnClickListener gunNoItemClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            current_gun_no_index= Integer.valueOf(v.getTag().toString());
            refreshGunNos();
        }
    };

}
