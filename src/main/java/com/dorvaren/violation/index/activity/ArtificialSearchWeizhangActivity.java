/*
 * Collects a plate number (the chosen prefix plus the typed part), a mobile number and two licence
 * photos, then submits a manual violation query. Each photo comes from the album or the camera. It
 * is compressed into a cache file on a worker thread and then uploaded. The server's returned URL
 * is stored as that ImageView's tag, and submission checks those tags. onResume reloads the
 * membership flag and remaining query count from the server, and both gate submission. currentImg
 * is set when a licence image is tapped and tells the upload callback which view receives the
 * result.
 */
package com.dorvaren.violation.index.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.WebDetailActivity;
import com.dorvaren.violation.common.dialog.CarNoPopupWindow;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.model.Region;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.activity.VipCenterActivity;
import com.dorvaren.violation.user.model.User;
import com.dorvaren.violation.vip.activity.OpenVipActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements PopupWindowRefreshUI so popups can push selections back through refreshViewUI,
 * onShowView and onDismissView.
 */
public class ArtificialSearchWeizhangActivity extends BaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    private LinearLayout order_manager;
    private TextView prefix;
    private LinearLayout prefix_layout;
    private EditText plateNumber;
    private ImageView licenceimage1;
    private ImageView licenceimage2;
    private EditText mobile;
    private LinearLayout btn_search;
    private CarNoPopupWindow cnpw;

    /**
     * Filled only by a successful member-info response in onResume. Both start at 0, so submission
     * stays blocked until the server reports isMember 1 and a positive count.
     */
    int surplus_count = 0;
    int isMember = 0;

    private TextView surplus_count_tv;

    /**
     * The licence ImageView tapped last. upload writes its result into whichever view this holds
     * when the response arrives, so tapping the other image before an upload finishes sends that
     * result to the other view.
     */
    private ImageView currentImg;

    private User user;

    private PictureChoosePopupWindow chooseView;

    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1002;
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;
    /**
     * Content URI inserted into MediaStore just before the camera is launched. The camera writes
     * the photo there, and setImageView reads it back.
     */
    private Uri uri = null;
    /**
     * Cache path of the most recently compressed image. It is assigned on worker threads and read
     * in their UI-thread callbacks.
     */
    private String picPath = null;


    /**
     * Compressed cache paths from the last album selection. It is cleared at the start of each
     * selection and only its first entry is uploaded.
     */
    ArrayList<String> cacheList = new ArrayList<>();


    /**
     * Album choice: closes the popup, asks for storage permission through the base class, then
     * opens the picker with "max" set to 1 so only one image can be chosen.
     */
    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    //相册
                    Intent intent = new Intent(ArtificialSearchWeizhangActivity.this, ChoosePictureActivity.class);
                    intent.putExtra("max", 1);
                    startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
                }
            });
        }
    };
    /**
     * Camera choice: inserts an empty MediaStore row to get an output URI, so the full-size photo
     * is written there instead of coming back as a thumbnail in the result intent.
     */
    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    //拍照
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artificial_search_weizhang, true);
        setTitle("人工查违章");
        // The current user's token, openId and unionId are used by every request on this screen,
        // so the user is read before any listener can fire.
        user = DorvarenContext.getInstance().getCurrentUser();
        init();
        initData();
    }

    private void init() {
        order_manager = (LinearLayout) findViewById(R.id.order_manager);
        prefix_layout = (LinearLayout) findViewById(R.id.prefix_layout);
        prefix = (TextView) findViewById(R.id.prefix);
        plateNumber = (EditText) findViewById(R.id.plateNumber);
        licenceimage1 = (ImageView) findViewById(R.id.licenceimage1);
        licenceimage2 = (ImageView) findViewById(R.id.licenceimage2);
        mobile = (EditText) findViewById(R.id.mobile);
        surplus_count_tv = (TextView) findViewById(R.id.surplus_count);
        btn_search = (LinearLayout) findViewById(R.id.btn_search);
    }

    /**
     * Reusable buffer that refreshViewUI resets and fills with region names.
     */
    private StringBuilder sb = new StringBuilder();

    private void initData() {
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) licenceimage1.getLayoutParams(); //取控件当前的布局参数
        // Height keeps a 321:107 width-to-height ratio on the display width minus 45dp of margins.
        // For example, a width of 1080 at 3x density gives (1080-135)*107/321 = 315. Multiplying
        // before dividing keeps the integer result exact.
        linearParams.height = (ScreenUtil.getDisplayWidth()-ScreenUtil.dip2px(45)) * 107 / 321;
        licenceimage1.setLayoutParams(linearParams);
        LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) licenceimage2.getLayoutParams(); //取控件当前的布局参数
        linearParams1.height = (ScreenUtil.getDisplayWidth()-ScreenUtil.dip2px(45)) * 107 / 321;
        licenceimage2.setLayoutParams(linearParams1);
        prefix_layout.setOnClickListener(this);
        plateNumber.setOnClickListener(this);
        licenceimage1.setOnClickListener(this);
        licenceimage2.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        order_manager.setOnClickListener(this);
    }

    /**
     * Takes a View so it can serve as a click handler. It opens a fixed web page in
     * WebDetailActivity through the "url" extra.
     */
    public void clickXiYi(View v) {
        Intent intent = new Intent(ArtificialSearchWeizhangActivity.this, WebDetailActivity.class);
        intent.putExtra("url", "http://service.example/agreement.html");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every request sends the current time in milliseconds together with its MD5 hex as a
        // timestamp/signature pair.
        String now_time = String.valueOf(new Date().getTime());
        // Runs on every resume, so returning from the VIP or recharge screens picks up the new
        // membership state and count.
        HttpManager.IndexHttp().getMemberinfo(user.getToken(), now_time, MD5.hexMD5(now_time), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        // Code "0" means success. Any other code shows the server's "msg". A
                        // missing field or a parse error falls into the catch and shows the
                        // generic data-error message.
                        if ("0".equals(result.getString("code"))) {
                            isMember = result.getJSONObject("data").getInt("isMember");
                            surplus_count = result.getJSONObject("data").getInt("surplus_count");
                            surplus_count_tv.setText(surplus_count + "次");
                        } else {
                            WinToast.toast(ArtificialSearchWeizhangActivity.this, result.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string
                                .system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string
                            .system_reponse_data_error);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Only the typed part is measured, without the prefix. Empty input or fewer than 5
                // characters is rejected.
                if (TextUtils.isEmpty(plateNumber.getText().toString()) || plateNumber.getText().toString().length() < 5) {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, "请输入正确的车牌号码!");
                } else if (TextUtils.isEmpty(mobile.getText().toString())) {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, "请输入手机号码!");
                } else if (TextUtils.isEmpty(mobile.getText().toString()) || mobile.getText().toString().length() != 11) {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, "手机号格式不正确!");
                } else if (licenceimage1.getTag() == null) {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, "行驶证正本不能为空!");
                } else if (licenceimage2.getTag() == null) {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, "行驶证副本不能为空!");
                } else if (isMember != 1) {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, "该功能为VIP会员特权,请先充值VIP");
                    startActivity(new Intent(ArtificialSearchWeizhangActivity.this, OpenVipActivity.class));
                } else if (surplus_count <= 0) {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, "会员查询次数不足,请先充值次数");
                    startActivity(new Intent(ArtificialSearchWeizhangActivity.this, VipCenterActivity.class));
                } else {
                    LoadingDialog.showProgressDialog(ArtificialSearchWeizhangActivity.this);
                    String now_time = String.valueOf(new Date().getTime());
                    // The plate is sent as prefix text plus the typed part. The two tags carry the
                    // uploaded image URLs.
                    HttpManager.IndexHttp().queryOrder(prefix.getText().toString()+plateNumber.getText().toString(), mobile.getText().toString(),
                            licenceimage1.getTag().toString(), licenceimage2.getTag().toString(),user
                                    .getToken(),now_time , MD5.hexMD5(now_time), new ResultCallback(this) {
                                @Override
                                public void onSuccess(org.json.JSONObject result) {
                                    LoadingDialog.dismissProgressDialog();
                                    if (result != null) {
                                        try {
                                            // On success, the server message is shown and the
                                            // order list opens. The loading dialog is dismissed
                                            // first on every path.
                                            if (result.getString("code").equals("0")) {
                                                WinToast.toast(ArtificialSearchWeizhangActivity
                                                        .this, result.getString("msg"));
                                                Intent intent = new Intent(ArtificialSearchWeizhangActivity.this, ArtificialSearchWeizhangOrderActivity.class);
                                                startActivity(intent);
                                            } else {
                                                WinToast.toast(ArtificialSearchWeizhangActivity.this, result.getString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string
                                                    .system_reponse_data_error);
                                        }
                                    } else {
                                        WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string
                                                .system_reponse_data_error);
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
                break;
            case R.id.prefix_layout:
                // The car-number popup is created once and reused. Tapping the prefix area binds
                // it to both the prefix and the plate field, while tapping the plate field binds
                // it to the plate only.
                if (cnpw == null) {
                    cnpw = new CarNoPopupWindow(ArtificialSearchWeizhangActivity.this);
                }
                cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
                break;
            case R.id.plateNumber:
                if (cnpw == null) {
                    cnpw = new CarNoPopupWindow(ArtificialSearchWeizhangActivity.this);
                }
                cnpw.showPopupWindow(getMenu(), plateNumber);
                break;
            case R.id.licenceimage1:
            case R.id.licenceimage2:
                // Both storage and camera permission must already be granted before the choice
                // popup opens. Otherwise both are requested with request code 111 and nothing else
                // happens, so the user has to tap again after granting.
                if (ContextCompat.checkSelfPermission(ArtificialSearchWeizhangActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ArtificialSearchWeizhangActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    currentImg = (ImageView) v;
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(ArtificialSearchWeizhangActivity.this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);
                    }
                    chooseView.showPopupWindow(getMenu());
                } else {
                    ActivityCompat.requestPermissions(ArtificialSearchWeizhangActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);
                }
                break;
            case R.id.order_manager:
                Intent intent4 = new Intent(ArtificialSearchWeizhangActivity.this, ArtificialSearchWeizhangOrderActivity.class);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Uploads one file with the user's openId and unionId. On code "0", the returned "url" becomes
     * currentImg's tag, which the submit checks rely on, and the image is shown through
     * ImageUtils.getImageUrl. Failures read the message from "errorMsg", unlike the other
     * requests, which use "msg".
     */
    private void upload(String filePath) {
        LoadingDialog.showProgressDialog(ArtificialSearchWeizhangActivity.this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), filePath, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog.dismissProgressDialog();
                if (result != null) {
                    try {
                        if (result.getString("code").equals("0")) {
                            String url = result.getString("url");
                            currentImg.setTag(url);
                            bind(currentImg, ImageUtils.getImageUrl(url));
                        } else {
                            WinToast.toast(ArtificialSearchWeizhangActivity.this, result.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string.system_reponse_null);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                // A camera result is used only when it is RESULT_OK and the output URI exists.
                // Otherwise the request is dropped without a message.
                if (resultCode == Activity.RESULT_OK) {
                    if (uri != null) {
                        setImageView();
                    }
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE:
                // An album result needs data and a non-empty "data" list. More than one path shows
                // a tip and nothing is uploaded.
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("data");
                    if (paths != null && paths.size() > 0) {
                        if (paths.size() <= 1) {
                            setMoreImageView(paths);
                        } else {
                            WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string.choose_picture_tips_2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs compression on a background thread and uploads on the UI thread. The cache file name is
     * the MD5 of the URI path, so the same URI reuses an existing compressed file and skips
     * zipImage. A compression failure dismisses the dialog, shows a toast and returns before any
     * upload.
     */
    private void setImageView() {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") +
                        File.separator +
                        MD5.getMD5String(uri.getPath()) + ".jpg";
                if (!new File(picPath).exists()) {
                    if (!ImageUtils.zipImage(getContentResolver(), uri, picPath)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissProgressDialog();
                                WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string
                                        .load_pic_fail);
                            }
                        });
                        return;
                    }
                }
                runOnUiThread(new Runnable() {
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
     * Compresses each existing selected file into the cache, named by the MD5 of its path. Missing
     * files and files that fail compression are skipped. An empty result shows the load-failure
     * toast; otherwise only the first cached path is uploaded.
     */
    private void setMoreImageView(final ArrayList<String> paths) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheList.clear();
                for (int i = 0; i < paths.size(); i++) {
                    File file = new File(paths.get(i));
                    if (file.exists()) {
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") +
                                File.separator +
                                MD5
                                        .getMD5String(paths.get(i)) + ".jpg";
                        if (!new File(picPath).exists()) {
                            if (!ImageUtils.zipImage(file, picPath))
                                continue;
                        }
                        cacheList.add(picPath);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        if (cacheList.size() == 0) {
                            WinToast.toast(ArtificialSearchWeizhangActivity.this, R.string
                                    .load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }


    @Override
    public void refreshViewUI(Object... obj) {
        if (obj == null || obj.length <= 0) {
            return;
        }
        if (obj[0] != null && obj[0] instanceof Region) {
            sb.setLength(0);
            for (int i = 0; i < obj.length; i++) {
                Region region = (Region) obj[i];
                if (region == null) {
                    return;
                }
                sb.append(region.getName());
                region.getCode();
            }
        }
    }

    /**
     * Popup show and dismiss callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onDismissView() {

    }

    @Override
    public void onShowView() {

    }
}
