/*
 * Lets the user edit or delete one saved car. onCreate reads the Car passed in the "data" extra
 * and fills the form from it. It then asks the server for the VIN length that fits the plate and
 * shows it as a hint. Clicks open the car-type and date popups, flip the violation-message toggle,
 * or send a save or delete request with the current user's ids, a millisecond timestamp and its
 * MD5 hex digest. The car type and toggle keep their codes in view tags, and save sends those
 * tags. Each successful request broadcasts "action_message_refresh_car_list" and closes the
 * screen.
 */
package com.dorvaren.violation.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.common.dialog.DateChoosePopupWindow;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.ShowSystemDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.dialog.CarTypePopupWindow;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Car;
import com.dorvaren.violation.user.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * Also implements PopupWindowRefreshUI, so the popups it creates can call back into it with
 * refreshViewUI.
 */
public class EditCarActivity extends BaseActivity implements OnClickListener, PopupWindowRefreshUI {

    /**
     * The car being edited, read from the intent. Save and delete use its id, prefix and plate
     * number unchanged; those fields are not editable here.
     */
    private Car car;
    TextView carName;
    private TextView car_type;
    private ImageView tips1;
    private ImageView tips2;
    private EditText vin;
    private ImageView violationMsg;
    private EditText mobile;
    private LinearLayout btn_save;
    private LinearLayout btn_delete;
    TextView register_time;
    TextView examine_time;
    private EditText engine;
    /**
     * One date popup, built lazily, serves both the register and examine date fields. The view
     * passed to showPopupWindow says which field it is for.
     */
    private DateChoosePopupWindow dcpw;
    private CarTypePopupWindow ctpw;
    /**
     * Current user from DorvarenContext. Its unionId and openId go with save, and its unionId with
     * delete, so onCreate assumes a user is set.
     */
    private User user;
    /**
     * Formats the stored second-based times as year-month-day text for the two date fields.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car, true);
        // The car must be in the "data" extra. Every later line dereferences it without a null
        // check.
        car = (Car) getIntent().getSerializableExtra("data");
        carName = (TextView) findViewById(R.id.carName);
        car_type = (TextView) findViewById(R.id.car_type);
        tips1 = (ImageView) findViewById(R.id.tips1);
        tips2 = (ImageView) findViewById(R.id.tips2);
        vin = (EditText) findViewById(R.id.vin);
        engine = (EditText) findViewById(R.id.engine);
        violationMsg = (ImageView) findViewById(R.id.violationMsg);
        mobile = (EditText) findViewById(R.id.mobile);
        btn_save = (LinearLayout) findViewById(R.id.btn_save);
        btn_delete = (LinearLayout) findViewById(R.id.btn_delete);
        register_time = (TextView) findViewById(R.id.register_time);
        examine_time = (TextView) findViewById(R.id.examine_time);
        user = DorvarenContext.getInstance().getCurrentUser();
        
        car_type.setOnClickListener(this);
        tips1.setOnClickListener(this);
        tips2.setOnClickListener(this);
        violationMsg.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        register_time.setOnClickListener(this);
        examine_time.setOnClickListener(this);
        carName.setText(car.getPrefix() + car.getPlateNumber());
        // Maps the model code to a label. "02" and any unknown or null code show the small-car
        // label, "01" large, "52" and "51" the new-energy small and large labels.
        String model = "小型汽车";
        if ("02".equals(car.getModel())) {
            model = "小型汽车";
        }else if ("01".equals(car.getModel())) {
            model = "大型汽车";
        }else if("52".equals(car.getModel())){
            model = "新能源小型汽车";
        }else if("51".equals(car.getModel())){
            model = "新能源大型汽车";
        }
        car_type.setText(model);
        // The raw model code is kept in the tag. Save sends this tag, not the label text.
        car_type.setTag(car.getModel());
        vin.setText(car.getVin());
        engine.setText(car.getEngine());
        // The tag holds the violation-message code. "1" shows the closed toggle image; any other
        // value, including null, shows the open one.
        violationMsg.setTag(car.getViolationMsg());
        if ("1".equals(car.getViolationMsg())) {
            violationMsg.setImageResource(R.mipmap.toggle_close);
        }else{
            violationMsg.setImageResource(R.mipmap.toggle_open);
        }
        mobile.setText(car.getMobile());
        
        // Fetches the VIN length for the full plate (prefix plus number) to set the VIN field's
        // hint.
        freshInput(car.getPrefix() + car.getPlateNumber());
        
        // Stored times are seconds as strings, and "0" or empty means unset, leaving the field
        // blank. They are multiplied by 1000 for Date, so "86400" becomes 86400000 ms before
        // formatting.
        if (!TextUtils.isEmpty(car.getRegister_time()) && !"0".equals(car.getRegister_time())) {
           register_time.setText(sdf2.format(new Date(Long.valueOf(car.getRegister_time()) * 1000)));
        }
        

        if (!TextUtils.isEmpty(car.getExamine_time()) && !"0".equals(car.getExamine_time())) {
            examine_time.setText(sdf2.format(new Date(Long.valueOf(car.getExamine_time()) * 1000)));
        }
    
    }

    /**
     * Asks the server how many VIN characters are needed for this plate, then updates the VIN
     * hint. The request carries the current time in milliseconds and that string's MD5 hex digest.
     */
    private void freshInput(String plateNumber) {
        String timestamp = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().getVinlen(plateNumber, timestamp, MD5.hexMD5(timestamp), new ResultCallback(this) {
            @Override
            public void onFinished() {
            }

           
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        // A "code" of "0" means success. Any other code shows the server's "msg"
                        // in a toast.
                        if ("0".equals(result.getString("code"))) {
                            int vinlen = result.getInt("vinlen");
                            // Only a positive length changes the hint. A length of 6 gives a hint
                            // ending in "后6位", while 0 or less leaves the current hint in place.
                            if (vinlen > 0) {
                                vin.setHint("输入车架号后"+vinlen+"位");
                            }
                        }else{
                           WinToast.toast(EditCarActivity.this, result.getString("msg")); 
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onCancelled(CancelledException exception) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_type:
                // The car-type popup is created on first use and reused after. It is shown against
                // getMenu() with car_type as its target view.
                if (ctpw == null) {
                    ctpw = new CarTypePopupWindow(EditCarActivity.this, null, null);
                }
                ctpw.showPopupWindow(getMenu(), car_type);
                break;
            // tips1 and tips2 each open BigViewListActivity on a one-image array, starting at
            // index 0.
            case R.id.tips1:
                //查看大图
                String[] pics1 = {ImageUtils.getImageUrl("static/index/com/img/img3.png")};
                Intent intent = new Intent(this,BigViewListActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("bigPics", pics1);
                startActivity(intent);
                break;
            case R.id.tips2:
                //查看大图
                String[] pics2 = {ImageUtils.getImageUrl("static/index/com/img/img3.png")};
                Intent intent2 = new Intent(this,BigViewListActivity.class);
                intent2.putExtra("index", 0);
                intent2.putExtra("bigPics", pics2);
                startActivity(intent2);
                break;
            case R.id.violationMsg:
                // Flips the code between "1" (closed image) and "2" (open image). Any starting
                // value other than "1" becomes "1" on the first tap.
                if ("1".equals(violationMsg.getTag())) {
                    violationMsg.setImageResource(R.mipmap.toggle_open);
                    violationMsg.setTag("2");
                }else{
                    violationMsg.setImageResource(R.mipmap.toggle_close);
                    violationMsg.setTag("1");
                }
                break;
            case R.id.register_time:
                // Built once with type 2. The examine_time case shares this instance and only
                // changes the target view.
                if (dcpw == null) {
                    dcpw = new DateChoosePopupWindow(EditCarActivity.this, null);
                    dcpw.setType(2);
                }
                dcpw.showPopupWindow(getMenu(), register_time);
                
                break;
            case R.id.examine_time:
                if (dcpw == null) {
                    dcpw = new DateChoosePopupWindow(EditCarActivity.this, null);
                    dcpw.setType(2);
                }
                dcpw.showPopupWindow(getMenu(), examine_time);
                break;

            case R.id.btn_save:
                // Checks run in order and stop at the first failure: VIN, then engine number, then
                // mobile.
                if (TextUtils.isEmpty(vin.getText().toString())) {
                    WinToast.toast(EditCarActivity.this, "车架号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(engine.getText().toString())) {
                    WinToast.toast(EditCarActivity.this, "发动机号不能为空!");
                    return;
                }
                // Only the length is checked, so any 11-character text passes and 10 or 12
                // characters are rejected.
                if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11) {
                    WinToast.toast(EditCarActivity.this, "手机号格式不正确!");
                    return;
                }
                // The loading dialog opened here is dismissed in onSuccess before the result is
                // read.
                LoadingDialog.showProgressDialog(EditCarActivity.this);
                String timestamp = String.valueOf(new Date().getTime());
                // Sends the text now in the two date fields, not the second values loaded from the
                // car, along with the type and toggle codes from the view tags.
                HttpManager.IndexHttp().addOrEditCar(car.getPlateNumber(), car.getPrefix(), car_type.getTag().toString(), vin.getText().toString(), engine.getText().toString(), mobile.getText().toString(), violationMsg.getTag().toString(), car.getId(), register_time.getText().toString(), examine_time.getText().toString(), user.getUnionId(), user.getOpenId(), timestamp, MD5.hexMD5(timestamp), new ResultCallback(EditCarActivity.this) {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.dismissProgressDialog();
                        if (result != null) {
                            try {
                                // On success the broadcast tells listeners of that action to
                                // reload the car list, then the screen closes.
                                if ("0".equals(result.getString("code"))) {
                                    WinToast.toast(EditCarActivity.this, "车辆修改成功");
                                    Intent intent = new Intent();
                                    intent.setAction("action_message_refresh_car_list");
                                    sendBroadcast(intent);
                                    finish();
                                }else{
                                    WinToast.toast(EditCarActivity.this, result.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
                            }
                        }else{
                            WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }
                });
                break;
            case R.id.btn_delete:
                // Shows a confirm dialog. Both button listeners cast the clicked view's tag to the
                // Dialog so they can dismiss it.
                ShowSystemDialog.ShowConfirmDialog(EditCarActivity.this, "确定删除此车辆吗?", "确定", "取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                        // Deletion starts only after confirmation. It needs just the user's
                        // unionId, the car id and the timestamp with its digest.
                        LoadingDialog.showProgressDialog(EditCarActivity.this);
                        String timestamp = String.valueOf(new Date().getTime());
                        HttpManager.IndexHttp().delCar(user.getUnionId(), car.getId(),timestamp, MD5.hexMD5(timestamp), new ResultCallback(EditCarActivity.this) {
                            @Override
                            public void onSuccess(JSONObject result) {
                                LoadingDialog.dismissProgressDialog();
                                if (result != null) {
                                    try {
                                        // Same result handling as save: code "0" broadcasts the
                                        // refresh action and closes, otherwise the server's "msg"
                                        // is shown.
                                        if ("0".equals(result.getString("code"))) {
                                            WinToast.toast(EditCarActivity.this, "删除成功");
                                            Intent intent = new Intent();
                                            intent.setAction("action_message_refresh_car_list");
                                            sendBroadcast(intent);
                                            finish();
                                        }else{
                                            WinToast.toast(EditCarActivity.this, result.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
                                    }
                                }else{
                                    WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
                                }
                            }
                        });
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; nothing is sent.
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * Called back through PopupWindowRefreshUI. The first parameter is cast to String and passed
     * to freshInput as a plate, so a new VIN hint is fetched. It must be present and be a String,
     * or the cast or index fails.
     */
    @Override
    public void refreshViewUI(Object... params) {
        freshInput((String) params[0]);
    }

    /**
     * Popup show and dismiss callbacks; this screen needs no work on either.
     */
    @Override
    public void onDismissView() {
    }

    @Override
    public void onShowView() {
    }
}
