/*
 * Shows the traffic violations found by a manual lookup for one car, lets the user tick some of
 * them, and passes the ticked ones to a confirmation screen. onCreate reads the search record from
 * the "data" extra and the current user, binds the views, then initData sets the click handlers
 * and calls getData. getData fetches the records with a timestamp and its MD5 signature, fills the
 * adapter and sets the totals for all records. The adapter is given this activity as its
 * PopupWindowRefreshUI, and refreshViewUI rebuilds ids and the selection totals from each record's
 * choose flag.
 */
package com.dorvaren.violation.index.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.FormatUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.adapter.ArtificialWeiZhangAdapter;
import com.dorvaren.violation.index.model.ArtificialSearchWeizhang;
import com.dorvaren.violation.index.model.ArtificialWeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 人工查违章 列表
 * @className ArtificialWeizhangDetailActivity
 */
public class ArtificialWeizhangDetailActivity extends BaseActivity implements PopupWindowRefreshUI {

    private ListView weizhang_list;
    /**
     * wzts, fkje and kf show count, fine sum and points over every fetched record; tips opens the
     * tips screen.
     */
    private TextView tips,wzts,fkje,kf;
    /**
     * The check_ views show the same totals for ticked records only, with service fees added to
     * the fine.
     */
    private TextView check_wzts,check_fkje,check_kf,btn_take;
    private TextView carName;
    private LinearLayout bottom_layout,tip_layout;
    private ArtificialSearchWeizhang artificialSearchWeizhang;
    private User user;
    /**
     * Holds the ticked record objects, not ids; rebuilt by refreshViewUI and sent as the "list"
     * extra.
     */
    private ArrayList<ArtificialWeiZhang> ids = new ArrayList<ArtificialWeiZhang>();
    private TextView tips2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artificial_weizhang_detail, true);
        // The "data" extra must be present, since initData and getData dereference this object
        // without a null check.
        artificialSearchWeizhang=(ArtificialSearchWeizhang) getIntent().getSerializableExtra("data");
        // The user's token is sent with the request, so a signed-in user is needed before getData
        // runs.
        user= DorvarenContext.getInstance().getCurrentUser();
        init();
        initData();
    }

    /**
     * Opens the tel: URI built from the clicked view's text with ACTION_VIEW; v must be a TextView
     * or the cast fails.
     */
    public void clickPhone(View v){
        String phone=((TextView) v).getText().toString();
        Intent intent1 = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:"+phone));
        startActivity(intent1);
    }

    private void init() {
        carName=(TextView) findViewById(R.id.carName);
        tips=(TextView) findViewById(R.id.tips);
        wzts=(TextView) findViewById(R.id.wzts);
        fkje=(TextView) findViewById(R.id.fkje);
        kf=(TextView) findViewById(R.id.kf);
        weizhang_list=(ListView) findViewById(R.id.weizhang_list);
        bottom_layout=(LinearLayout) findViewById(R.id.bottom_layout);
        check_wzts=(TextView) findViewById(R.id.check_wzts);
        check_fkje=(TextView) findViewById(R.id.check_fkje);
        check_kf=(TextView) findViewById(R.id.check_kf);
        btn_take=(TextView) findViewById(R.id.btn_take);
        tip_layout=(LinearLayout) findViewById(R.id.tip_layout);
        tips2=(TextView) findViewById(R.id.tips2);
        // The adapter exists before getData runs, so the callback can fill it.
        adapter=new ArtificialWeiZhangAdapter(ArtificialWeizhangDetailActivity.this,this);
        weizhang_list.setAdapter(adapter);
    }

    private void initData() {
        carName.setText(artificialSearchWeizhang.getCar_num());
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArtificialWeizhangDetailActivity.this, WeiZhangTipsActivity.class);
                startActivity(intent);
            }
        });
        btn_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here until at least one record has been ticked, because ids is only filled
                // by refreshViewUI.
                if (ids.size()==0){
                    WinToast.toast(ArtificialWeizhangDetailActivity.this,"请选择需要办理的违章!");
                    return;
                }
                Intent intent = new Intent(ArtificialWeizhangDetailActivity.this, ArtificialWeizhangDetailForSureActivity.class);
                // ArrayList is Serializable, so the whole record list travels in the intent.
                intent.putExtra("list",ids);
                intent.putExtra("info",artificialSearchWeizhang);
                startActivity(intent);
            }
        });
        getData();
    }
    private ArtificialWeiZhangAdapter adapter;
    private void getData() {
        LoadingDialog.showProgressDialog(this);
        // The request carries the current time in milliseconds as a string and its MD5 hex as
        // sign.
        String tempTime = String.valueOf(new Date().getTime());
        String sign = MD5.hexMD5(tempTime);
        HttpManager.IndexHttp().getMyWeizhangDetail(artificialSearchWeizhang.getId(), user.getToken(), tempTime, sign, new ResultCallback(ArtificialWeizhangDetailActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                // Closing the dialog first means every return path below leaves it dismissed.
                LoadingDialog.dismissProgressDialog();
                try {
                    if (response!=null){
                        // Any code other than "0" changes nothing on screen and shows no message.
                        if ("0".equals(response.getString("code"))){
                            String data=response.getString("data");
                            // Empty data or the literal text "null" returns quietly and leaves the
                            // list as it was.
                            if (TextUtils.isEmpty(data) || "null".equals(data))
                                return;
                            Gson gson=new Gson();
                            ArrayList<ArtificialWeiZhang> arrayList = gson.fromJson(data,new TypeToken<List<ArtificialWeiZhang>>(){}.getType());

                            if (arrayList.size()>0){
                                // Clearing first replaces the list instead of adding to it.
                                adapter.getList().clear();
                                adapter.addList(arrayList);
                                adapter.notifyDataSetChanged();

                                // Totals cover every record and leave out service fees; for prices
                                // 100 and 50 with scores 3 and 0 the screen shows 2, 150 and 3.
                                double costPrice=0;
                                int costScore=0;
                                int costWs=0;
                                for (int i=0;i<arrayList.size();i++){
                                    ArtificialWeiZhang vo = arrayList.get(i);
                                    costWs+=1;
                                    costPrice = FormatUtils.add(costPrice,vo.getPrice());
                                    // A score that is not an integer throws here; the catch below
                                    // then shows an error after the list has already been updated.
                                    costScore+=Integer.valueOf(vo.getScore());
                                }



                                wzts.setText(String.valueOf(costWs));
                                fkje.setText(FormatUtils.sicenToComm(costPrice));
                                kf.setText(String.valueOf(costScore));
                                bottom_layout.setVisibility(View.VISIBLE);
                            }else{
                                // With no records the list is hidden and tips2 shown;
                                // bottom_layout keeps its visibility.
                                weizhang_list.setVisibility(View.GONE);
                                tips2.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        WinToast.toast(ArtificialWeizhangDetailActivity.this,R.string.system_reponse_data_error );
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    WinToast.toast(ArtificialWeizhangDetailActivity.this,R.string.system_reponse_data_error );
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
    public void refreshViewUI(Object... params) {
        int wzts=0;
        double FK=0;
        int KF=0;
        // Clearing first keeps ids in step with the current ticks and free of duplicates.
        ids.clear();
        for(int i=0;i<adapter.getList().size();i++){
            ArtificialWeiZhang vo=adapter.getItem(i);
            if (vo.isChoose()){
                wzts+=1;
                // fine plus service fee
                FK=FormatUtils.add(FormatUtils.add(FK,vo.getPrice()),vo.getServicemoney());
                KF+=Integer.valueOf(vo.getScore());
                ids.add(vo);
            }
        }
        check_wzts.setText(String.valueOf(wzts));
        check_fkje.setText(FormatUtils.sicenToComm(FK));
        check_kf.setText(String.valueOf(KF));
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {

    }

}
