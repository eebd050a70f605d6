/*
 * Loads a vehicle's outstanding violations and fee totals from the server, collects a photo of
 * each of two documents plus two licence fields, a contact name and a phone number, then submits
 * an order and passes the returned payment parameters to the payment SDK. onCreate reads the
 * intent extras and the current user, init looks up the views, and initData wires the click
 * handlers and fires checkWzOrder. A tapped photo view is remembered in currentImg; the camera or
 * album result is compressed into the cache directory on a worker thread and uploaded, and the
 * returned URL becomes that view's tag, which btn_take requires and forwards to paydo. On resume,
 * a raised WXPayEntryActivity.PAY_FLAG is cleared and the order list opens in place of this
 * screen.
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
import android.view.View.OnClickListener;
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
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.index.adapter.WeiZhangDetailAdapter;
import com.dorvaren.violation.index.model.WeiZhang;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.activity.WzOrderActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the whole order flow; every clickable view routes through the single onClick switch below.
 */
public class AddWeiZhangActivity extends BaseActivity implements OnClickListener {
    /**
     * 车辆ID
     */
    private String carid;
    /**
     * 车辆序号
     */
    private String clbhs;
    /**
     * Taken from DorvarenContext in onCreate; checkWzOrder sends its openId, while paydo and
     * upload send both openId and unionId.
     */
    private User user;
    /**
     * Created once in onCreate and used only to send the PayReq built from a server requestPayment
     * object.
     */
    private IWXAPI api;
    /**
     * 车牌
     */
    TextView carName;
    /**
     * Help icon: opens the image viewer on one sample picture (img3).
     */
    ImageView tips1;
    /**
     * 行驶证正面
     */
    ImageView xszzp;

    /**
     * Help icon: opens the viewer on img9, the same picture tips5 shows.
     */
    ImageView tips2;
    /**
     * 驾驶证号
     */
    EditText licenceNumber;

    /**
     * Help icon: shows a text notice dialog instead of an image.
     */
    ImageView tips3;

    /**
     * Help icon: opens the viewer on img8.
     */
    ImageView tips4;
    /**
     * 档案编号
     */
    EditText licenceCode;

    /**
     * Help icon: opens the viewer on img9.
     */
    ImageView tips5;
    /**
     * 驾驶证正面
     */
    ImageView jszzp;
    /**
     * 联系人
     */
    EditText name;

    /**
     * Submission requires exactly 11 characters here; content is not otherwise checked.
     */
    EditText mobile;
    /**
     * 罚款金额
     */
    TextView fkje;
    /**
     * 服务费
     */
    TextView fwf;
    /**
     * 合计费用
     */
    TextView heji;
    /**
     * 合计费用
     */
    TextView heji2;
    /**
     * 违章列表
     */
    ListView illegals_list;
    /**
     * 支付按钮
     */
    TextView btn_take;

    /**
     * Shows the parsed violation count in parentheses, e.g. three entries give "(3)".
     */
    TextView length;

    /**
     * Backs illegals_list; its list is cleared and refilled from each successful checkWzOrder
     * response.
     */
    private WeiZhangDetailAdapter adapter;

    /**
     * Order matters: init must bind the views before initData attaches listeners to them and the
     * response callback writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wei_zhang,true);
        // Both extras are forwarded unchanged to checkWzOrder and paydo.
        carid = getIntent().getStringExtra("carid");
        clbhs = getIntent().getStringExtra("clbhs");
        // Must be non-null: initData calls getOpenId on it straight away.
        user = DorvarenContext.getInstance().getCurrentUser();
        api = WXAPIFactory.createWXAPI(this,"WX_APP_ID_PLACEHOLDER" , false);
        init();
        initData();
    }

    /**
     * Looks up every view field from the layout; nothing else happens until initData.
     */
    private void init() {
        carName = (TextView)findViewById(R.id.carName);
        tips1 = (ImageView) findViewById(R.id.tips1);
        xszzp = (ImageView)findViewById(R.id.xszzp);
        tips2 = (ImageView) findViewById(R.id.tips2);
        licenceNumber = (EditText)findViewById(R.id.licenceNumber);
        tips3 = (ImageView) findViewById(R.id.tips3);
        tips4 = (ImageView) findViewById(R.id.tips4);
        licenceCode = (EditText)findViewById(R.id.licenceCode);
        tips5 = (ImageView) findViewById(R.id.tips5);
        jszzp = (ImageView)findViewById(R.id.jszzp);
        name = (EditText)findViewById(R.id.name);
        mobile = (EditText)findViewById(R.id.mobile);
        illegals_list = (ListView)findViewById(R.id.illegals_list);
        fkje = (TextView)findViewById(R.id.fkje);
        fwf = (TextView)findViewById(R.id.fwf);
        heji = (TextView)findViewById(R.id.heji);
        heji2 = (TextView)findViewById(R.id.heji2);
        btn_take = (TextView)findViewById(R.id.btn_take);
        length =  (TextView)findViewById(R.id.length);
    }

    /**
     * Registers this activity as click listener for the help icons, both photo views and the pay
     * button, attaches the adapter, then requests the order summary.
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
        adapter = new WeiZhangDetailAdapter(this);
        illegals_list.setAdapter(adapter);

        // Current epoch milliseconds as a decimal string; the request sends it together with its
        // MD5 hex digest.
        String timestamp = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().checkWzOrder(carid,clbhs,user.getOpenId(),timestamp,MD5.hexMD5(timestamp), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject obj) {
                // Only code "0" fills the screen; any other code shows the server's msg, and a
                // null object shows the generic data error.
                if (obj!=null) {
                    try {
                        String statu = obj.getString("code");
                        if ("0".equals(statu)) {
                            JSONObject car = obj.getJSONObject("cars");
                            // The plate text is the prefix and plateNumber joined with no
                            // separator.
                            carName.setText(car.getString("prefix") + car.getString("plateNumber"));
                            // Amounts are shown as the server sent them with a ¥ prefix; heji
                            // fills both total views.
                            fkje.setText("¥" + car.getString("fkje"));
                            fwf.setText("¥" + car.getString("fwf"));
                            heji.setText("¥" + car.getString("heji"));
                            heji2.setText("¥" + car.getString("heji"));
                            // detail is read as text and parsed separately by Gson into WeiZhang
                            // objects.
                            String detail = car.getString("detail");
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<WeiZhang>>() {
                            }.getType();
                            ArrayList<WeiZhang> list = gson.fromJson(detail, type);
                            // Gson returns null for empty input; then the list and count keep
                            // whatever they showed before.
                            if (list!=null){
                                // Clearing first makes a refresh replace the rows instead of
                                // appending to them.
                                adapter.getList().clear();
                                adapter.addList(list);
                                adapter.notifyDataSetChanged();
                                length.setText("("+list.size()+")");
                            }
                        }else{
                            WinToast.toast(AddWeiZhangActivity.this, obj.getString("msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        WinToast.toast(AddWeiZhangActivity.this, R.string.system_reponse_data_error);
                    }
                }else{
                    WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_data_error);
                }
            }

            // Cancellation and completion need no handling because this request shows no progress
            // dialog.
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Runs on each return to this screen, including the return from the payment app.
     */
    public void onResume() {
        super.onResume();
        // The flag is reset before navigating so that a later resume does not open the order list
        // again.
        if(WXPayEntryActivity.PAY_FLAG){
            WXPayEntryActivity.PAY_FLAG = false;
            Intent intent = new Intent(this, WzOrderActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every click listener registered in initData points here.
        switch (v.getId()) {
            case R.id.tips1:
                // Each image help opens BigViewListActivity at index 0 over a one-element bigPics
                // array holding the full URL from ImageUtils.getImageUrl.
                Intent intent1 = new Intent(this, BigViewListActivity.class);
                intent1.putExtra("index", 0);
                intent1.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img3.jpg")});
                startActivity(intent1);
                break;
            case R.id.tips2:
                Intent intent2 = new Intent(this, BigViewListActivity.class);
                intent2.putExtra("index", 0);
                intent2.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img9.jpg")});
                startActivity(intent2);
                break;
            case R.id.tips3:
                // The dismiss listener casts the clicked view's tag to Dialog, so the dialog
                // helper must store the dialog there or the cast fails.
                ShowSystemDialog2.ShowNoticeDialog(this, "注意事项", "①本人本证违章办理必须提供：车主（需处理违章车）本人的驾驶证信息办理；\n" +
                        "②办理周期：1 - 5个工作日（与法定节假日及周日顺延）；\n" +
                        "③本人本证违章办理：驾驶证有效期在5天内到期的，建议不要通过本平台办理；\n" +
                        "④支持随时退款可电话联系客服400 - 000 - 0000进行操作；",new OnClickListener(){
                            @Override
                            public void onClick(View v) {
                               Dialog dialog = (Dialog)v.getTag();
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.tips4:
                Intent intent4 = new Intent(this, BigViewListActivity.class);
                intent4.putExtra("index", 0);
                intent4.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img8.jpg")});
                startActivity(intent4);
                break;
            case R.id.tips5:
                Intent intent5 = new Intent(this, BigViewListActivity.class);
                intent5.putExtra("index", 0);
                intent5.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img9.jpg")});
                startActivity(intent5);
                break;
            case R.id.xszzp:
            case R.id.jszzp:
                // Both storage and camera permission must be granted before the chooser opens; if
                // either is missing, both are requested with code 111 and nothing else happens on
                // this tap.
                boolean huoqudakaiXiangceQuanxian = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                boolean shexiangtouQuanxian = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (huoqudakaiXiangceQuanxian && shexiangtouQuanxian) {
                    // Records which of the two photo views was tapped; upload later writes the URL
                    // onto whatever view this field holds when the response arrives.
                    currentImg = (ImageView)v;
                    // The popup and its two listeners are built once, on the first photo tap, and
                    // reused afterwards.
                    if (chooseView==null){
                        chooseView = new PictureChoosePopupWindow(this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);
                    }
                    chooseView.showPopupWindow(getMenu());
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);
                }
                break;
            case R.id.btn_take:
                // Checks run in on-screen order; the first failure shows its toast and returns, so
                // each tap reports a single problem.
                if (xszzp.getTag()==null){
                    WinToast.toast(this,"行驶证正面照片不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(licenceNumber.getText())){
                    WinToast.toast(this,"驾驶证号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(licenceCode.getText())){
                    WinToast.toast(this,"档案编号不能为空!");
                    return;
                }
                if (jszzp.getTag()==null){
                    WinToast.toast(this,"驾驶证正面不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(name.getText())){
                    WinToast.toast(this,"姓名不能为空!");
                    return;
                }
                // An empty field or any length other than 11 fails, e.g. "12345" is rejected.
                if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length()!=11){
                    WinToast.toast(this,"手机号格式不正确!");
                    return;
                }
                // The progress dialog stays up until onSuccess dismisses it as its first step.
                LoadingDialog.showProgressDialog(this);
                String timestamp = String.valueOf(new Date().getTime());
                // The photo tags are the relative URLs stored by upload, and the same timestamp
                // plus digest scheme as checkWzOrder is used.
                HttpManager.IndexHttp().paydo(carid,
                        clbhs,
                        xszzp.getTag().toString(),
                        jszzp.getTag().toString(),
                        licenceNumber.getText().toString(),
                        licenceCode.getText().toString(),
                        name.getText().toString(),
                        mobile.getText().toString(),
                        user.getOpenId(),
                        user.getUnionId(),
                        timestamp,MD5.hexMD5(timestamp), new ResultCallback(this) {
                    @Override
                    public void onSuccess(final JSONObject obj) {
                        LoadingDialog.dismissProgressDialog();
                        if (obj!=null) {
                            try {
                                String statu = obj.getString("code");
                                // Code "0" pays at once; "200" shows msg and pays when the dialog
                                // is tapped; "201" shows msg, then opens the order list and closes
                                // this screen; any other code just shows msg.
                                if ("0".equals(statu)) {
                                    JSONObject pay = obj.getJSONObject("requestPayment");
                                    // Each PayReq field is copied from the requestPayment key of
                                    // the same meaning, e.g. prepayId from "prepayid" and
                                    // packageValue from "package".
                                    PayReq req = new PayReq();
                                    req.appId = pay.getString("appid");
                                    req.partnerId = pay.getString("partnerid");
                                    req.prepayId = pay.getString("prepayid");

                                    req.packageValue = pay.getString("package");
                                    req.nonceStr = pay.getString("noncestr");
                                    req.timeStamp = pay.getString("timestamp");
                                    req.sign = pay.getString("sign");
                                    // Sending only hands the request to the payment app; the
                                    // outcome is picked up in onResume through PAY_FLAG.
                                    api.sendReq(req);
                                }else if("200".equals(statu)){
                                    ShowSystemDialog2.ShowNoticeDialog(AddWeiZhangActivity.this,null,obj.getString("msg"),new OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            Dialog dialog = (Dialog)v.getTag();
                                            dialog.dismiss();
                                            try {
                                              // Same mapping as the code "0" branch, run only
                                              // after the user taps the notice.
                                              JSONObject pay = obj.getJSONObject("requestPayment");
                                                PayReq req = new PayReq();
                                                req.appId = pay.getString("appid");
                                                req.partnerId = pay.getString("partnerid");
                                                req.prepayId = pay.getString("prepayid");

                                                req.packageValue = pay.getString("package");
                                                req.nonceStr = pay.getString("noncestr");
                                                req.timeStamp = pay.getString("timestamp");
                                                req.sign = pay.getString("sign");
                                                api.sendReq(req);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }else if("201".equals(statu)){
                                    ShowSystemDialog2.ShowNoticeDialog(AddWeiZhangActivity.this,null,obj.getString("msg"),new OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            Dialog dialog = (Dialog)v.getTag();
                                            dialog.dismiss();
                                            Intent intent = new Intent(AddWeiZhangActivity.this, WzOrderActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }else{
                                    WinToast.toast(AddWeiZhangActivity.this, obj.getString("msg"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                WinToast.toast(AddWeiZhangActivity.this, R.string.system_reponse_data_error);
                            }
                        }else{
                            WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_data_error);
                        }
                    }

                    // Nothing is done on cancel or finish; the progress dialog is dismissed in
                    // onSuccess.
                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
        }
    }

    /**
     * Set on each photo tap, so the URL lands on the most recently tapped of the two photo views.
     */
    private ImageView currentImg;

    /**
     * Uploads the compressed file at path under a progress dialog; on code "0" the returned url
     * becomes currentImg's tag and its full form is loaded into the view through bind.
     */
    private void upload(String path) {
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(),user.getUnionId(), path, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject obj) {
                LoadingDialog.dismissProgressDialog();
                if(obj!=null){
                    try {
                        String code = obj.getString("code");
                        // Failures here read "errorMsg", while the other responses in this class
                        // read "msg".
                        if(code.equals("0")){
                            String url = obj.getString("url");
                            // The tag keeps the relative url that paydo sends; only the displayed
                            // image uses the full address from getImageUrl.
                            currentImg.setTag(url);
                            AddWeiZhangActivity.this.bind(currentImg, ImageUtils.getImageUrl(url));
                        }else{
                            WinToast.toast(AddWeiZhangActivity.this,obj.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_data_error);
                    }
                }else{
                    // A null response gets its own "empty response" message instead of the
                    // data-error one.
                    WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Routes camera and album results to the matching compress-and-upload path; any other request
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_CAPTURE_IMAGE) {
            // The camera result is used only on RESULT_OK and only once take_picture has created
            // uri.
            if (resultCode == RESULT_OK && uri != null) {
                setImageView();
            }
        } else if (requestCode == REQUEST_CHOOSE_MORE_IMAGE) {
            // The album branch ignores resultCode and relies on data being present.
            if (data != null) {
                ArrayList<String> pathlist = data.getStringArrayListExtra("data");
                if (pathlist != null && pathlist.size() > 0) {
                    // More than one selected picture shows a tip and uploads nothing, even though
                    // the chooser is started with max 1.
                    if (pathlist.size() > 1) {
                        WinToast.toast(this, R.string.choose_picture_tips_2);
                        return;
                    } else {
                        setMoreImageView(pathlist);
                    }
                }
            }
        }
    }

    /**
     * Built lazily on the first photo tap; its two buttons run photo_album and take_picture.
     */
    private PictureChoosePopupWindow chooseView;
    /**
     * Content Uri of the empty MediaStore image row that the camera writes into; set just before
     * the camera starts.
     */
    private Uri uri = null;
    /**
     * Cache file path written by the worker threads and then read by the UI-thread runnable that
     * uploads it.
     */
    private String picPath = null;
    // Active调照相机的Request Code
    private final static int RESULT_CAPTURE_IMAGE = 1002;
    // Active调相册的Request Code
    private final static int REQUEST_CHOOSE_MORE_IMAGE = 1003;
    /**
     * Compressed paths collected by setMoreImageView; only the first entry is uploaded.
     */
    ArrayList<String> cacheList = new ArrayList<>();

    /**
     * 相册的响应事件
     */
    private OnClickListener photo_album = new OnClickListener() {
        // Closes the popup, then, once storage permission is granted, opens the in-app picture
        // chooser limited to one picture.
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    Intent intent = new Intent(AddWeiZhangActivity.this, ChoosePictureActivity.class);
                    intent.putExtra("max", 1);
                    startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
                }
            });
        }
    };
    /**
     * 拍照的响应事件
     */
    private OnClickListener take_picture = new OnClickListener() {
        // Closes the popup, then, once camera permission is granted, starts the system camera with
        // an output Uri.
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    ContentValues values = new ContentValues();
                    // Inserting empty values creates a new image entry; passing its Uri as
                    // EXTRA_OUTPUT makes the camera save the full photo there.
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
                }
            });
        }
    };

    /**
     * 从Camera返回展现照片
     */
    private void setImageView() {
        // The cache file name is the MD5 string of the Uri path plus ".jpg"; an existing file is
        // reused and compression is skipped.
        LoadingDialog.showProgressDialog(this, "加载中");
        // Compression runs off the UI thread; both outcomes return to the UI thread to close the
        // dialog and touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                boolean isok = new File(picPath).exists();
                if (!isok) {
                    isok = ImageUtils.zipImage(getContentResolver(), uri, picPath);
                }
                if (isok) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissProgressDialog();
                            upload(picPath);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissProgressDialog();
                            WinToast.toast(AddWeiZhangActivity.this, R.string.load_pic_fail);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Processes every selected path the same way, keyed by MD5 of the file path; paths whose file
     * is missing or fails to compress are skipped.
     */
    private void setMoreImageView(final ArrayList<String> list) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so results from an earlier selection never reach upload.
                cacheList.clear();
                for (int i = 0; i < list.size(); i++) {
                    File f = new File(list.get(i));
                    if (f.exists()) {
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(list.get(i)) + ".jpg";
                        boolean isok = new File(picPath).exists();
                        if (isok) {
                            cacheList.add(picPath);
                        } else {
                            isok = ImageUtils.zipImage(f, picPath);
                            if (isok) {
                                cacheList.add(picPath);
                            }
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        // If nothing survived, e.g. the only chosen file no longer exists, a
                        // load-failure toast is shown and nothing is uploaded.
                        if (cacheList.size() == 0) {
                            WinToast.toast(AddWeiZhangActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }

}
