/*
 * Runs the screen for a licence-return service order. It collects five photos, a vehicle type, and
 * the recipient's name, phone, region and address, then submits the order and starts WeChat
 * payment for it. Tapping a photo slot records that slot in currentImg and shows a sample-photo
 * popup. refreshViewUI then opens a camera or album chooser, and onActivityResult compresses the
 * chosen image on a worker thread before upload stores the returned URL as the slot's tag.
 * Submission reads those tags, so a slot counts as filled only after its upload succeeds. After
 * payment, onResume checks a static flag in WXPayEntryActivity to move on to the order list.
 */
package com.dorvaren.violation.index.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.AddressChoosePopupWindow2;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.model.Region;
import com.dorvaren.violation.common.utils.FormatUtils;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.dialog.HuanZhengPopupWindow;
import com.dorvaren.violation.index.dialog.ShowHuanZhengPopupWindow;
import com.dorvaren.violation.index.model.TipDetail;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.main.model.Card;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.activity.BhzOrderActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 代办还证活动类
 */
public class AddHuanZhengActivity extends BaseActivity implements View.OnClickListener, PopupWindowRefreshUI{

    // ------------------------ 各种视图对象声明 --------------------
    private TextView licensenumber;     // 号牌号码
    /**
     * Passed to HuanZhengPopupWindow when tapped; at submission its tag, not its text, is sent as
     * the vehicle type value.
     */
    private TextView cartype;           // 车辆类型
    /**
     * Photo slots. Each slot's tag stays null until an upload succeeds and then holds the server
     * URL, so the submit check treats a null tag as a missing photo.
     */
    private ImageView xsz_zm,xsz_fm,photo_zm,photo_fm,clqzbxd_zp;
    // -------------------- 基础数据变量申明 ------------------------
    private static final int RESULT_CAPTURE_IMAGE = 1002; // 拍照返回标识
    /**
     * Request code for ChoosePictureActivity; its result carries a "data" string list of local
     * file paths.
     */
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003; // 多图上传的时候用的

    // -------------------- 各种弹出框对象声明 -----------------------
    private PictureChoosePopupWindow chooseView;   // 选择照片获取方式控件
    /**
     * Vehicle-type picker, built lazily on the first tap and reused afterwards; it gets the
     * cartype view to fill in.
     */
    private HuanZhengPopupWindow ctpw;
    /**
     * Region picker, given this activity as its refresh callback, so the chosen Region objects
     * come back through refreshViewUI.
     */
    private AddressChoosePopupWindow2 acpw;   // 地区弹出窗口
    /**
     * 显示还证说明弹出框
     */
    ShowHuanZhengPopupWindow shzpw;

    // --------------------- 其他对象声明 ----------------------------
    private User user;           // 当前登录用户
    /**
     * Vehicle passed in through the "data" intent extra; it supplies the licence number shown and
     * the start date sent with the order.
     */
    Card card;
    /**
     * Slot that the next finished upload writes to. It is set on every photo tap, before the popup
     * opens, so it must not change while an upload is in flight.
     */
    private ImageView currentImg;
    /**
     * WeChat API handle created in onCreate; pay uses it to hand the payment request to the WeChat
     * app.
     */
    private IWXAPI api;

    EditText name;
    EditText mobile;
    TextView area;
    EditText address;
    /**
     * Current service fee from the server; nianjianprice1 shows a struck-through "original" price
     * derived from it.
     */
    TextView nianjianprice;
    TextView nianjianprice1;
    TextView btn_pay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_add_huan_zheng,true);
        // initData dereferences card straight away, so this activity must be started with a Card
        // in the "data" extra.
        card = (Card) getIntent().getSerializableExtra("data");
        user = DorvarenContext.getInstance().getCurrentUser();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // init must run before initData, since initData uses the views that init finds.
        init();
        initData();
    }


    /**
     * 初始化视图对象
     */
    private void init() {
        licensenumber = findViewById(R.id.licensenumber);
        cartype = findViewById(R.id.cartype);
        photo_zm = findViewById(R.id.photo_zm);
        photo_fm = findViewById(R.id.photo_fm);
        xsz_zm = findViewById(R.id.xsz_zm);
        xsz_fm = findViewById(R.id.xsz_fm);
        clqzbxd_zp = findViewById(R.id.clqzbxd_zp);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        area = findViewById(R.id.area);
        address = findViewById(R.id.address);
        nianjianprice = findViewById(R.id.nianjianprice);
        nianjianprice1 = findViewById(R.id.nianjianprice1);
        btn_pay = findViewById(R.id.btn_pay);

        // OR-ing the strike-through flag into the existing flags keeps any paint flags already set
        // on the view.
        nianjianprice1.setPaintFlags(nianjianprice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void initData() {
        licensenumber.setText(card.getLicensenumber());


        LinearLayout.LayoutParams layoutParams_person = (LinearLayout.LayoutParams) xsz_zm.getLayoutParams();
        // Height is the screen width minus 45dp of margins, scaled by 107/321 (about one third).
        // For example, at 1080px wide and density 3, (1080 - 135) * 107 / 321 = 315px. Multiplying
        // before dividing keeps integer truncation to the last step.
        layoutParams_person.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45))*107/321;
        xsz_zm.setLayoutParams(layoutParams_person);

        LinearLayout.LayoutParams layoutParams_person1 = (LinearLayout.LayoutParams) xsz_fm.getLayoutParams();
        layoutParams_person1.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45))*107/321;
        xsz_fm.setLayoutParams(layoutParams_person1);

        LinearLayout.LayoutParams layoutParams_person2 = (LinearLayout.LayoutParams) photo_zm.getLayoutParams();
        layoutParams_person2.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45))*107/321;
        photo_zm.setLayoutParams(layoutParams_person2);

        LinearLayout.LayoutParams layoutParams_person3 = (LinearLayout.LayoutParams) photo_fm.getLayoutParams();
        layoutParams_person3.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45))*107/321;
        photo_fm.setLayoutParams(layoutParams_person3);

        LinearLayout.LayoutParams layoutParams_person4 = (LinearLayout.LayoutParams) clqzbxd_zp.getLayoutParams();
        layoutParams_person4.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45))*107/321;
        clqzbxd_zp.setLayoutParams(layoutParams_person4);

        cartype.setOnClickListener(this);
        photo_zm.setOnClickListener(this);
        photo_fm.setOnClickListener(this);
        xsz_zm.setOnClickListener(this);
        xsz_fm.setOnClickListener(this);
        clqzbxd_zp.setOnClickListener(this);
        area.setOnClickListener(this);
        btn_pay.setOnClickListener(this);

        // Each request in this class sends the current millisecond timestamp together with its MD5
        // hex, plus the user's openId and unionId.
        String str_tmestamp = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().getLicensefwf(user.getOpenId(),user.getUnionId(),str_tmestamp, MD5.hexMD5(str_tmestamp),new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                if(response!=null){
                    try {
                        // A code of "0" means success for this request; otherwise the server's
                        // "msg" is shown.
                        if("0".equals(response.getString("code"))){
                            nianjianprice.setText("¥ "+response.getString("licensefwf"));
                            // The "original" price is the returned fee plus 200, computed by
                            // FormatUtils.add2 from the fee string.
                            nianjianprice1.setText("(原价¥ "+FormatUtils.add2(response.getString("licensefwf"),200)+")");
                        }else{
                            WinToast.toast(AddHuanZhengActivity.this, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                }
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Photo taps open a sample popup, cartype and area open their pickers, and btn_pay
        // validates the form and submits.
        switch (v.getId()){
            case R.id.photo_zm:
                TipDetail detail = new TipDetail();
                detail.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail.setTips_title("身份证人像面");
                detail.setTips_image_path(R.mipmap.sfz1);
                // The tapped view is remembered so the upload that follows the chooser writes its
                // URL to this slot.
                currentImg=(ImageView) v;
                // Sample height is the screen width minus 100dp, times the sample image's aspect
                // ratio 171/268. For example, (1080 - 300) * 171 / 268 = 497px at 1080px wide and
                // density 3.
                int height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100))*171/268;
                // The popup gets this activity as its refresh callback; a non-Region value
                // arriving in refreshViewUI opens the picture chooser.
                if (shzpw == null) shzpw = new ShowHuanZhengPopupWindow(this, this);
                shzpw.showPopupWindow(getMenu(),detail,height);
                break;
            case R.id.photo_fm:
                TipDetail detail1 = new TipDetail();
                detail1.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail1.setTips_title("身份证国徽面");
                detail1.setTips_image_path(R.mipmap.sfz2);
                currentImg=(ImageView) v;
                int height1 = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100))*169/268;
                if (shzpw == null) shzpw = new ShowHuanZhengPopupWindow(this, this);
                shzpw.showPopupWindow(getMenu(),detail1,height1);
                break;
            case R.id.xsz_zm:
                TipDetail detail2 = new TipDetail();
                detail2.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail2.setTips_title("驾驶证正本");
                detail2.setTips_image_path(R.mipmap.yanglipic3);
                currentImg=(ImageView) v;
                int height2 = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100))*412/610;
                if (shzpw == null) shzpw = new ShowHuanZhengPopupWindow(this, this);
                shzpw.showPopupWindow(getMenu(),detail2,height2);
                break;
            case R.id.xsz_fm:
                TipDetail detail3 = new TipDetail();
                detail3.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail3.setTips_title("驾驶证副本");
                detail3.setTips_image_path(R.mipmap.jszfb);
                currentImg=(ImageView) v;
                int height3 = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100))*346/500;
                if (shzpw == null) shzpw = new ShowHuanZhengPopupWindow(this, this);
                shzpw.showPopupWindow(getMenu(),detail3,height3);
                break;
            case R.id.clqzbxd_zp:
                TipDetail detail4 = new TipDetail();
                detail4.setTips_msg("本人拍照,请勿使用美颜");
                detail4.setTips_title("本人上半身照片");
                detail4.setTips_image_path(R.mipmap.ren);
                currentImg=(ImageView) v;
                // The 402/300 ratio makes this sample taller than it is wide, unlike the landscape
                // document samples above.
                int height4 = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100))*402/300;
                if (shzpw == null) shzpw = new ShowHuanZhengPopupWindow(this, this);
                shzpw.showPopupWindow(getMenu(),detail4,height4);
                break;
            case R.id.cartype:
                // The picker is built with two null arguments; the only thing passed in is the
                // cartype view when it is shown.
                if (ctpw == null) ctpw = new HuanZhengPopupWindow(this, null, null);
                ctpw.showPopupWindow(getMenu(),cartype);
                break;
            case R.id.area:
                // The second argument is null and this activity is the callback that receives the
                // selected regions.
                if (acpw == null) acpw = new AddressChoosePopupWindow2(this, null, this);
                acpw.showPopupWindow(getMenu());
                break;
            case R.id.btn_pay:
                // Checks run in form order and stop at the first failure with one toast: five
                // photo tags, name, mobile, region and address.
                if(photo_zm.getTag()==null){
                    WinToast.toast(this, "身份证人面像不能为空!");
                }else if(photo_fm.getTag()==null){
                    WinToast.toast(this, "身份证国徽面不能为空!");
                }else if(xsz_zm.getTag()==null){
                    WinToast.toast(this, "驾驶证正本不能为空!");
                }else if(xsz_fm.getTag()==null){
                    WinToast.toast(this, "驾驶证副本不能为空!");
                }else if(clqzbxd_zp.getTag()==null){
                    WinToast.toast(this, "本人上半身照不能为空!");
                }else if(TextUtils.isEmpty(name.getText())){
                    WinToast.toast(this, "收件人姓名不能为空!");
                }else if(TextUtils.isEmpty(mobile.getText())||mobile.getText().toString().length()!=11){
                    WinToast.toast(this, "手机号格式不正确!");
                }else if(TextUtils.isEmpty(area.getText())){
                    WinToast.toast(this, "请选择地区!");
                }else if(TextUtils.isEmpty(address.getText())){
                    WinToast.toast(this, "详细地址不能为空!");
                }else{
                    // Each branch of the success callback dismisses the progress dialog.
                    LoadingDialog.showProgressDialog(this);
                    String str_tmestamp = String.valueOf(new Date().getTime());
                    // Sends the vehicle type tag, licence number, card start date, five uploaded
                    // photo URLs, and the recipient's name, region text, mobile and address.
                    HttpManager.IndexHttp().savehuanzheng(cartype.getTag().toString(),
                            licensenumber.getText().toString(),
                            card.getStartdate(),
                            photo_zm.getTag().toString(),
                            photo_fm.getTag().toString(),
                            xsz_zm.getTag().toString(),
                            xsz_fm.getTag().toString(),
                            clqzbxd_zp.getTag().toString(),
                            name.getText().toString(),
                            area.getText().toString(),
                            mobile.getText().toString(),
                            address.getText().toString(),
                            user.getOpenId(),user.getUnionId(),str_tmestamp, MD5.hexMD5(str_tmestamp),new ResultCallback(this) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            LoadingDialog.dismissProgressDialog();
                            if(response!=null){
                                try {
                                    // This response reports success through "status" rather than
                                    // "code", and its "id" is the order that pay charges.
                                    if("0".equals(response.getString("status"))){
                                        // Payment starts only after the order is saved, so an
                                        // order can exist on the server without being paid.
                                        pay(response.getString("id"));
                                    }else{
                                        WinToast.toast(AddHuanZhengActivity.this, response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                                }
                            }else{
                                WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                            }
                        }
                        @Override
                        public void onFinished() {
                        }
                        @Override
                        public void onCancelled(CancelledException cex) {
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static and set outside this class. It is cleared before navigating so a
        // later resume does not navigate again, and finish removes this form from the back stack.
        if(WXPayEntryActivity.PAY_FLAG){
            WXPayEntryActivity.PAY_FLAG=false;
            startActivity(new Intent(this,BhzOrderActivity.class));
            finish();
        }
    }

    /**
     * Asks the server for WeChat payment parameters for the saved order id, then hands a PayReq to
     * the WeChat app. The outcome comes back through WXPayEntryActivity and PAY_FLAG, not through
     * this callback.
     */
    private void pay(final String id) {
        LoadingDialog.showProgressDialog(this);
        String str_tmestamp = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().licensepay(user.getOpenId(),user.getUnionId(),id,
                str_tmestamp, MD5.hexMD5(str_tmestamp),new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismissProgressDialog();
                if(response!=null){
                    try {
                        if("0".equals(response.getString("code"))){
                            // Each field of the server's requestPayment object is copied one to
                            // one into the matching PayReq field.
                            JSONObject requestPayment = response.getJSONObject("requestPayment");
                            PayReq req = new PayReq();
                            req.appId			= requestPayment.getString("appid");
                            req.partnerId		= requestPayment.getString("partnerid");
                            req.prepayId		= requestPayment.getString("prepayid");
                            req.packageValue	= requestPayment.getString("package");
                            req.nonceStr 		= requestPayment.getString("noncestr");
                            req.timeStamp		= requestPayment.getString("timestamp");
                            req.sign 			= requestPayment.getString("sign");
                            // sendReq only launches WeChat; this activity learns the result when
                            // it resumes.
                            AddHuanZhengActivity.this.api.sendReq(req);
                        }else{
                            WinToast.toast(AddHuanZhengActivity.this, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                }
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }


    /**
     * 照片上传
     * @param picPath	要上传的图片本地绝对路径
     */
    private void upload(String picPath) {
        // Uploads one local compressed file. On success the returned URL becomes currentImg's tag,
        // and the image is bound from the address that ImageUtils.getImageUrl builds from it.
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(),user.getUnionId(),picPath, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismissProgressDialog();
                if (response != null) {
                    try {
                        if (response.getString("code").equals("0")) {
                            String fullPath = response.getString("url");
                            // The tag keeps the raw URL the server returned, which is what
                            // submission later sends; only the displayed image uses the converted
                            // address.
                            currentImg.setTag(fullPath);
                            bind(currentImg, ImageUtils.getImageUrl(fullPath));
                        } else {
                            // This endpoint reports errors under "errorMsg" instead of "msg".
                            WinToast.toast(AddHuanZhengActivity.this, response.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    // A null response here gets its own "response null" message rather than the
                    // data-error message.
                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }


            @Override
            public void onFinished() {
            }
        });
    }

    // ------------------------ 拍照或从相册选取照片部分 s---------------------------

    private Uri uri = null;
    /**
     * Written by the worker threads in setImageView and setMoreImageView, then read on the UI
     * thread when the upload starts.
     */
    private String picPath = null;
    /**
     * Compressed paths from the last album pick; cleared at the start of each run.
     */
    ArrayList<String> cacheList = new ArrayList<>();
    // 照片选取的监听对象
    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chooser is closed before the permission check, so a denied permission just
            // leaves the form as it was.
            chooseView.dismiss(); // 关闭选择照片获取方式控件
            // The callback runs only once storage permission is granted; checkSelfPermission here
            // is the single-argument-code form with a callback, not the platform method.
            checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    Intent intent = new Intent(AddHuanZhengActivity.this,
                            ChoosePictureActivity.class);
                    // Album selection is limited to one picture, matching the single slot being
                    // filled.
                    intent.putExtra("max", 1);
                    startActivityForResult(intent,
                            REQUEST_CHOOSE_MORE_IMAGE);
                }
            });
        }
    };

    // 拍照按钮的监听对象
    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss(); // 关闭选择照片获取方式控件
            checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    // Inserting an empty ContentValues creates a MediaStore entry whose content
                    // URI the camera writes the full-size photo into. The URI is kept in a field
                    // so onActivityResult can read it back.
                    uri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new ContentValues());
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
                }
            });
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // -------------------------- 拍照返回 s -------------------------------
            case RESULT_CAPTURE_IMAGE: // 拍照返回
                // Only a confirmed capture is processed; any other result code leaves the slot
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    if (uri != null) { // 判断uri是否为空
                        setImageView();
                    }
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE: // 从相册多选照片
                // data is null when the user leaves the album screen without choosing, and then
                // nothing happens.
                if (data != null) {
                    ArrayList<String> pictures = data
                            .getStringArrayListExtra("data");
                    if (pictures != null && pictures.size() > 0) {
                        // A selection of more than one picture is rejected with a tip instead of
                        // uploading several.
                        if (pictures.size() <= 1) {
                            setMoreImageView(pictures);
                        } else {
                            WinToast.toast(this, R.string.choose_picture_tips_2);
                        }
                    }
                }
                break;
        }
    }

    // 拍照后加载显示图片
    private void setImageView() {
        // The dialog shown here is dismissed on the UI thread on both the failure and the success
        // path.
        LoadingDialog.showProgressDialog(this, "加载中");
        // 如果时间太长，需使用异步加载
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache name is the MD5 of the capture URI's path, so the same URI always maps
                // to the same cached JPEG.
                picPath = DorvarenContext.getInstance().getFileSysDir(
                        "cache")
                        + File.separator
                        + MD5.getMD5String(uri.getPath()) + ".jpg";

                // 判断原文件是否已压缩处理，已处理则直接返回文件
                File file = new File(picPath);
                // An existing cached file is reused as is, with no recompression.
                if (file.exists()) {

                } else {// 原文件没有处理过
                    // 压缩生成新图片
                    if (!ImageUtils.zipImage(getContentResolver(), uri,
                            picPath)) {
                        // The toast and dialog calls touch the UI, so they are posted back to the
                        // main thread; returning afterwards skips the upload.
                        AddHuanZhengActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissProgressDialog();
                                WinToast.toast(AddHuanZhengActivity.this,
                                        R.string.load_pic_fail);
                            }
                        });

                        return;
                    }
                }
                // 上传图片显示
                AddHuanZhengActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        upload(picPath);
                    }
                });
            }
        }).start();

    }

    /**
     * Compresses each existing picked file into the cache, named by the MD5 of its source path,
     * and gathers the results. It then uploads only the first one. Source files that are missing
     * or fail to compress are skipped without notice; a toast appears only if none succeed.
     */
    private void setMoreImageView(final ArrayList<String> pictures) {
        LoadingDialog.showProgressDialog(this, "加载中");
        // 如果时间太长，需使用异步加载
        new Thread(new Runnable() {
            @Override
            public void run() {
                // cacheList is a field, so it is cleared first to keep an earlier pick from being
                // uploaded again.
                cacheList.clear();
                for (int i = 0; i < pictures.size(); i++) {

                    // 判断原文件是否存在
                    File f = new File(pictures.get(i));
                    if (f.exists()) {
                        picPath = DorvarenContext
                                .getInstance()
                                .getFileSysDir("cache")
                                + File.separator
                                + MD5.getMD5String(pictures.get(i)) + ".jpg";

                        // 判断原文件是否已压缩处理，已处理则直接返回文件
                        File file = new File(picPath);
                        if (file.exists()) {
                            cacheList.add(picPath);
                        } else {// 原文件没有处理过
                            // 压缩生成新图片
                            if (ImageUtils.zipImage(f, picPath)) {
                                cacheList.add(picPath);
                            }
                        }
                    }
                }

                // 上传图片
                AddHuanZhengActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        if (cacheList.size() == 0) {

                            WinToast.toast(AddHuanZhengActivity.this,
                                    R.string.load_pic_fail);
                        } else {
                            // Only the first entry is uploaded, because currentImg names a single
                            // slot.
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();

    }
    // ------------------------ 拍照或从相册选取照片部分 e---------------------------

    private StringBuilder sb = new StringBuilder();

    @Override
    public void refreshViewUI(Object... data) {
        // Dispatches on the type of the first argument. Region values fill the area text, and any
        // other non-null value opens the picture chooser for the current slot.
        if (data != null && data.length > 0 && data[0] != null) {
            if (data[0] instanceof Region) {
                sb.setLength(0);
                // Names are joined with no separator, and the loop stops at the first null. For
                // example, [province, city, null] shows the province name followed directly by the
                // city name.
                for (int i = 0; i < data.length; i++) {
                    Region r = (Region) data[i];
                    if (r == null) {
                        break;
                    }
                    sb.append(r.getName());
                    String code = r.getCode();
                }

                area.setText(sb.toString());
            }else{
                // Storage and camera permission must both be granted. Otherwise both are requested
                // with code 111 and the chooser stays closed until the next attempt.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // The chooser is built once, and its two listeners are attached only at that
                    // time.
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);// 设置从相册选取照片的监听对象
                        chooseView.setTakePictureOnClickListener(take_picture);// 设置拍照的监听对象
                    }
                    chooseView.showPopupWindow(getMenu());
                } else {
                    ActivityCompat.requestPermissions(AddHuanZhengActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            111);//自定义的code
                }
            }
        }
    }

    /**
     * The PopupWindowRefreshUI show and dismiss hooks need no action on this screen.
     */
    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }
}
