/*
 * Shows the violations passed in by the previous screen with their combined price, collects two
 * licence photos, the licence number, file code, name and mobile, then submits an order and starts
 * WeChat payment for it. Photo capture runs from a click on either photo view, through a chooser
 * popup, to the camera or a picture picker; onActivityResult compresses the image into the cache
 * directory on a worker thread and uploads it. The returned URL is stored as that view's tag, and
 * submit reads both tags. After payment, onResume checks the static WXPayEntryActivity.PAY_FLAG
 * and moves on to the order list.
 */
package com.dorvaren.violation.index.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.violation.common.dialog.ShowSystemDialog2;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.utils.FormatUtils;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.adapter.ArtificialWeizhangDetailForSureAdapter;
import com.dorvaren.violation.index.model.ArtificialSearchWeizhang;
import com.dorvaren.violation.index.model.ArtificialWeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.activity.ArtificialWeizhangOrderActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Screen for confirming and paying for a set of violations; it also acts as the click listener for
 * its own views.
 */
public class ArtificialWeizhangDetailForSureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reads both intent extras and the current user before init, and init must run before initData
     * because initData sets listeners on views that init looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artificial_weizhang_detail_for_sure, true);
        // The "list" extra must be an ArrayList of ArtificialWeiZhang, and "info" must be present
        // too; initData dereferences both without null checks.
        weizhangList = (ArrayList<ArtificialWeiZhang>) getIntent().getSerializableExtra("list");
        artificialSearchWeizhang = (ArtificialSearchWeizhang) getIntent().getSerializableExtra("info");
        user = DorvarenContext.getInstance().getCurrentUser();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        init();
        initData();
    }

    private ImageView tips1,tips3;
    private TextView carName,total_price,length;
    private EditText  name,mobile;
    private ListView illegals_list;

    /**
     * The tag of xszzp stays null until an upload for it succeeds, and then holds the uploaded
     * image URL that submit sends.
     */
    ImageView xszzp;
    ImageView tips2;

    EditText licenceNumber;
    ImageView tips4;

    EditText licenceCode;
    ImageView tips5;

    /**
     * The tag of jszzp works like the one on xszzp: null until uploaded, then the URL that is
     * submitted.
     */
    ImageView jszzp;
    TextView btn_take;
    /**
     * Photo view that the next upload result is written to; set when a photo view is clicked,
     * before the chooser opens.
     */
    private ImageView currentImg;

    private ArtificialWeizhangDetailForSureAdapter adapter;

    private ArrayList<ArtificialWeiZhang> weizhangList;

    private PictureChoosePopupWindow chooseView;



    private ArtificialSearchWeizhang artificialSearchWeizhang;

    private User user;

    /**
     * Comma-joined ids of all listed violations, built once in initData and sent on submit.
     */
    private String weizhangid;

    private IWXAPI api;
    private static final int RESULT_CAPTURE_IMAGE = 1002;// 拍照
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003; // 从相册选择图片

    /**
     * Cache file path written on the worker thread and read back in the UI-thread runnable that
     * uploads it.
     */
    private String picPath = null;

    /**
     * MediaStore entry created just before the camera starts; the camera writes the full-size
     * photo into it.
     */
    private Uri uri = null;// 拍照获得的图片Uri

    /**
     * Compressed cache paths from the latest picker result, filled on the worker thread and read
     * on the UI thread.
     */
    ArrayList<String> cacheList = new ArrayList<>();

    /**
     * Only looks up views; listeners and data are attached later in initData.
     */
    private void init() {
        carName= findViewById(R.id.carName);
        tips1 = findViewById(R.id.tips1);
        xszzp = findViewById(R.id.xszzp);
        tips2 = findViewById(R.id.tips2);
        licenceNumber = findViewById(R.id.licenceNumber);
        tips3 = findViewById(R.id.tips3);
        tips4 = findViewById(R.id.tips4);
        licenceCode = findViewById(R.id.licenceCode);
        tips5 = findViewById(R.id.tips5);
        jszzp = findViewById(R.id.jszzp);
        name= findViewById (R.id.name);
        mobile= findViewById (R.id.mobile);
        illegals_list = findViewById(R.id.illegals_list);
        btn_take=findViewById(R.id.btn_take);
        total_price= findViewById(R.id.total_price);
        length= findViewById(R.id.length);
    }

    /**
     * Binds the list and header texts and sums price plus service money per item with
     * FormatUtils.add. Example: items a (100, 20) and b (50, 20) give total 190.0, shown as
     * "190.0元", and weizhangid "a,b".
     */
    private void initData() {
        tips1.setOnClickListener(this);
        xszzp.setOnClickListener(this);
        tips2.setOnClickListener(this);
        tips3.setOnClickListener(this);
        tips4.setOnClickListener(this);
        tips5.setOnClickListener(this);
        jszzp.setOnClickListener(this);
        btn_take.setOnClickListener(this);

        adapter=new ArtificialWeizhangDetailForSureAdapter(this);
        adapter.addList(weizhangList);
        illegals_list.setAdapter(adapter);
        carName.setText(artificialSearchWeizhang.getCar_num());
        mobile.setText(artificialSearchWeizhang.getMobile());
        double total = 0.0;
        for (int i=0;i<adapter.getList().size();i++){
            ArtificialWeiZhang  artificialWeiZhang= adapter.getItem(i);
            total = FormatUtils.add(total,artificialWeiZhang.getPrice());
            total = FormatUtils.add(total,artificialWeiZhang.getServicemoney());
            // weizhangid starts null, so the first id is taken without a leading comma.
            if(TextUtils.isEmpty(weizhangid)){
                weizhangid=artificialWeiZhang.getId();
            }else {
                weizhangid =weizhangid+","+ artificialWeiZhang.getId();
            }
        }
        // total is a double, so the text always carries a decimal part, e.g. "190.0元".
        total_price.setText(total+"元");
        length.setText("("+weizhangList.size()+")");
    }

    /**
     * Payment results come back through WXPayEntryActivity, not here. The flag is cleared before
     * navigating so a later resume does not open the order list again, and finish keeps this
     * screen out of the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(WXPayEntryActivity.PAY_FLAG) {
            WXPayEntryActivity.PAY_FLAG = false;
            startActivity(new Intent(this,ArtificialWeizhangOrderActivity.class));
            finish();
        }
    }

    /**
     * Handles submit, the two photo views and the five tip icons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Fields are checked in a fixed order, and only the first missing one is reported
            // before returning.
            case R.id.btn_take:
                if (xszzp.getTag() == null) {
                    WinToast.toast(this,"行驶证正面照片不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(licenceNumber.getText())) {
                    WinToast.toast(this,"驾驶证号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(licenceCode.getText())) {
                    WinToast.toast(this,"档案编号不能为空!");
                    return;
                }
                if (jszzp.getTag() == null) {
                    WinToast.toast(this,"驾驶证正面不能为空!");
                    return;
                }
                if(TextUtils.isEmpty(name.getText())){
                    WinToast.toast(this,"姓名不能为空!");
                    return;
                }
                // Only the length is checked: exactly 11 characters, digits or not.
                if(TextUtils.isEmpty(mobile.getText().toString())||mobile.getText().toString().length()!=11){
                    WinToast.toast(this,"手机号格式不正确!");
                    return;
                }
                // The first callback dismisses this dialog before the payment request starts, so
                // no progress dialog shows during the second call.
                LoadingDialog.showProgressDialog(this);
                // The request timestamp is the current time in milliseconds, sent together with its
                // MD5.
                String timestamp = String.valueOf(new Date().getTime());
                // Argument order: car number, xszzp URL, jszzp URL, name, mobile, violation ids,
                // licence number, file code, token, timestamp, timestamp MD5.
                HttpManager.IndexHttp().subVioiation(artificialSearchWeizhang.getCar_num(), xszzp.getTag().toString(), jszzp.getTag().toString(), name.getText().toString(),mobile.getText().toString(),weizhangid,licenceNumber.getText().toString(),licenceCode.getText().toString(),user.getToken(),timestamp,MD5.hexMD5(timestamp), new ResultCallback(this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        LoadingDialog.dismissProgressDialog();
                        if(data!=null){
                            try {
                                // Code "0" means the order was created, and data.order_no is what
                                // the payment request is made for.
                                if(data.getString("code").equals("0")){
                                    // A fresh timestamp and MD5 are made for the second request
                                    // instead of reusing the submit one.
                                    String payTimestamp = String.valueOf(new Date().getTime());
                                    HttpManager.IndexHttp().pay_new(data.getJSONObject("data").getString("order_no"),"app","YOUR_WX_APP_ID",user.getToken(),payTimestamp,MD5.hexMD5(payTimestamp), new ResultCallback(ArtificialWeizhangDetailForSureActivity.this) {
                                        @Override
                                        public void onSuccess(JSONObject data) {
                                            LoadingDialog.dismissProgressDialog();
                                            if(data!=null){
                                                try {
                                                    if(data.getString("code").equals("0")){
                                                        // Copies each signed field of requestPayment into a
                                                        // PayReq one to one; a missing key throws and falls
                                                        // to the catch below.
                                                        JSONObject requestPayment = data.getJSONObject("requestPayment");
                                                        PayReq request = new PayReq();
                                                        request.appId = requestPayment.getString("appid");
                                                        request.partnerId =requestPayment.getString("partnerid");
                                                        request.prepayId=requestPayment.getString("prepayid");
                                                        request.packageValue = requestPayment.getString("package");
                                                        request.nonceStr = requestPayment.getString("noncestr");
                                                        request.timeStamp = requestPayment.getString("timestamp");
                                                        request.sign= requestPayment.getString("sign");
                                                        // Hands the request to the WeChat app; the outcome
                                                        // reaches this screen only via PAY_FLAG in onResume.
                                                        api.sendReq(request);
                                                    }else {
                                                        WinToast.toast(ArtificialWeizhangDetailForSureActivity.this,data.getString("msg"));
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    WinToast.toast(ArtificialWeizhangDetailForSureActivity.this,R.string.system_reponse_data_error);
                                                }
                                            }else {
                                                WinToast.toast(ArtificialWeizhangDetailForSureActivity.this,R.string.system_reponse_data_error);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(Callback.CancelledException cex) {

                                        }

                                        @Override
                                        public void onFinished() {

                                        }
                                    });
                                }else {
                                    WinToast.toast(ArtificialWeizhangDetailForSureActivity.this,data.getString("msg"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                WinToast.toast(ArtificialWeizhangDetailForSureActivity.this,R.string.system_reponse_data_error);
                            }
                        }else {
                            WinToast.toast(ArtificialWeizhangDetailForSureActivity.this,R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            // Both photo views share one path; currentImg tells them apart later.
            case R.id.jszzp:
            case R.id.xszzp:
                // 更新证件相片
                if (ContextCompat.checkSelfPermission(ArtificialWeizhangDetailForSureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ArtificialWeizhangDetailForSureActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Set before the popup shows, because upload writes its result into whatever
                    // currentImg holds.
                    currentImg = (ImageView) view;
                    // The popup is built once and reused for later clicks, keeping the same two
                    // listeners.
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);
                    }
                    chooseView.showPopupWindow(getMenu());
                } else {
                    // This click only asks for the permissions with request code 111; the chooser
                    // does not open, so the user taps again once they are granted.
                    ActivityCompat.requestPermissions(ArtificialWeizhangDetailForSureActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},111);
                }
                break;
            // Each image tip opens a full-screen viewer on one remote image at index 0; tips2 and
            // tips5 show the same image.
            case R.id.tips1: {
                Intent intent = new Intent(this, BigViewListActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img3.jpg")});
                startActivity(intent);
                break;
            }
            case R.id.tips2: {
                Intent intent = new Intent(this, BigViewListActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img9.jpg")});
                startActivity(intent);
                break;
            }
            case R.id.tips3:
                // The dismiss button's tag carries its Dialog, which the listener reads back to
                // close it.
                ShowSystemDialog2.ShowNoticeDialog(this, "注意事项",
                        "①本人本证违章办理必须提供：车主（需处理违章车）本人的驾驶证信息办理；\n②办理周期：1 - 5个工作日（与法定节假日及周日顺延）；\n③本人本证违章办理：驾驶证有效期在5天内到期的，建议不要通过本平台办理；\n④支持随时退款可电话联系客服400 - 000 - 0000进行操作；",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Dialog) v.getTag()).dismiss();
                            }
                        });
                break;
            case R.id.tips4: {
                Intent intent = new Intent(this, BigViewListActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img8.jpg")});
                startActivity(intent);
                break;
            }
            case R.id.tips5: {
                Intent intent = new Intent(this, BigViewListActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img9.jpg")});
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Chooser option for the picker: it closes the popup, asks through the inherited
     * checkSelfPermission, then opens ChoosePictureActivity capped at one picture.
     */
    private View.OnClickListener photo_album=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    Intent intent = new Intent(ArtificialWeizhangDetailForSureActivity.this, ChoosePictureActivity.class);
                    intent.putExtra("max", 1);
                    startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
                }
            });
        }
    };

    /**
     * Chooser option for the camera: once permission is granted it creates an empty MediaStore
     * image entry and passes its Uri as EXTRA_OUTPUT, so onActivityResult reads the photo from uri
     * rather than from the result intent.
     */
    private View.OnClickListener take_picture=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
                }
            });
        }
    };
    /**
     * Uploads one local file with the user's openId and unionId. On code "0" the raw returned URL
     * goes into currentImg's tag for submit, and the full URL from ImageUtils.getImageUrl is
     * shown. Errors are read from "errorMsg", not "msg".
     */
    private void upload(String path) {
        LoadingDialog.showProgressDialog(ArtificialWeizhangDetailForSureActivity.this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), path, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject data) {
                LoadingDialog.dismissProgressDialog();
                if (data != null) {
                    try {
                        if (data.getString("code").equals("0")) {
                            String url = data.getString("url");
                            currentImg.setTag(url);
                            bind(currentImg, ImageUtils.getImageUrl(url));

                        } else {
                            WinToast.toast(ArtificialWeizhangDetailForSureActivity.this, data.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(ArtificialWeizhangDetailForSureActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(ArtificialWeizhangDetailForSureActivity.this, R.string.system_reponse_null);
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
     * Routes the camera and picker results to their compress-and-upload paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                // A cancelled capture, or one where no MediaStore entry was made, uploads nothing.
                if (resultCode == RESULT_OK) {
                    if (null != uri) {
                        setImageView();
                    }
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE:
                // The picker branch does not check resultCode; a null intent or an empty list is
                // simply ignored.
                if (null != data) {
                    ArrayList<String> array = data
                            .getStringArrayListExtra("data");
                    if (array != null && array.size() > 0) {
                        // Only a single picture is accepted; more than one shows a tip toast and
                        // uploads nothing.
                        if (array.size() <= 1) {
                            setMoreImageView(array);
                        } else {
                            WinToast.toast(ArtificialWeizhangDetailForSureActivity.this, R.string.choose_picture_tips_2);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Compresses the captured photo off the UI thread, then uploads it from the UI thread.
     */
    private void setImageView() {
        LoadingDialog.showProgressDialog(ArtificialWeizhangDetailForSureActivity.this, "加载中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The cache name is the MD5 of the Uri path, so the same Uri maps to the same file
                // and later compression of it is skipped.
                picPath = DorvarenContext.getInstance().getFileSysDir("cache")
                        + File.separator
                        + MD5.getMD5String(uri.getPath())
                        + ".jpg";
                if (!(new File(picPath).exists())) {
                    // When compression fails, the worker returns early after the toast, so no
                    // upload happens.
                    if (!ImageUtils.zipImage(getContentResolver(), uri, picPath)) {
                        ArtificialWeizhangDetailForSureActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.dismissProgressDialog();
                                WinToast.toast(ArtificialWeizhangDetailForSureActivity.this,
                                        R.string.load_pic_fail);
                            }
                        });

                        return;
                    }
                }
                // upload must run on the UI thread because it shows a dialog and later updates
                // views.
                ArtificialWeizhangDetailForSureActivity.this.runOnUiThread(new Runnable() {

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
     * Compresses each picked file into the cache on a worker thread and uploads only the first one
     * that succeeds.
     */
    private void setMoreImageView(final ArrayList<String> list) {
        LoadingDialog.showProgressDialog(ArtificialWeizhangDetailForSureActivity.this, "加载中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Cleared first so paths from an earlier selection are never uploaded.
                cacheList.clear();
                for (int i = 0; i < list.size(); i++) {
                    File file = new File(list.get(i));
                    // Paths that no longer exist and files that fail to compress are skipped with
                    // no message of their own.
                    if (file.exists()) {
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache")
                                + File.separator
                                + MD5.getMD5String(list.get(i)) + ".jpg";
                        // A cache file named after the MD5 of the source path is reused as-is
                        // without compressing again.
                        if (new File(picPath).exists()) {
                            cacheList.add(picPath);
                            continue;
                        } else {
                            if (ImageUtils.zipImage(file, picPath)) {
                                cacheList.add(picPath);
                            }
                        }
                    }
                }

                ArtificialWeizhangDetailForSureActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        // When nothing made it into the cache, for example a single picked path
                        // that no longer exists, the load-failure toast shows instead.
                        if (cacheList.size() == 0) {
                            WinToast.toast(ArtificialWeizhangDetailForSureActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }

}
