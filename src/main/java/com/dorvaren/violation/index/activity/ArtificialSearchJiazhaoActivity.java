/*
 * Collects a driver's name, an 11-character mobile number and two licence photos, then submits
 * them as a paid manual licence-point query. A photo tap stores the tapped view in currentImg and
 * opens a popup. The popup leads to the album picker or the camera, and the result comes back
 * through onActivityResult. The image is then compressed into the app cache on a worker thread and
 * uploaded, and the server path that comes back is kept as that view's tag. onResume fetches the
 * membership flag and the remaining query count, which gate the submit button. Submission sends
 * both tags with a timestamp and its MD5, and opens the order list on success.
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

/**
 * 人工查询驾照
 */
public class ArtificialSearchJiazhaoActivity extends BaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    /**
     * Text inputs read on submit: both must be non-empty, and mobile must be exactly 11 characters
     * long.
     */
    private EditText realname, mobile;
    private LinearLayout order_manager;
    /**
     * Photo slots for the two licence sides. A slot's tag stays null until an upload for it
     * succeeds, and afterwards holds the server-returned path that submit sends.
     */
    private ImageView licenceimage1, licenceimage2;
    /**
     * Created on the first photo tap once both permissions are granted, then reused for later
     * taps.
     */
    private PictureChoosePopupWindow chooseView;
    /**
     * The slot tapped last. The upload callback writes its tag and image, so a result lands in
     * whichever slot was tapped most recently when the response arrives.
     */
    private ImageView currentImg;
    private User user;
    private LinearLayout btn_search;
    /**
     * Values from the last getMemberinfo response. Both start at 0, so submit is refused as
     * non-member until that response arrives, and only isMember == 1 counts as a member.
     */
    int surplus_count = 0;
    int isMember = 0;
    private TextView surplus_count_tv;

    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1002;        // 拍照
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;

    /**
     * Reused buffer that refreshViewUI refills with region names.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * Content URI inserted into MediaStore just before the camera is launched. The camera writes
     * the photo there and setImageView reads it back.
     */
    private Uri uri = null;
    /**
     * Path of the compressed cache copy. It is written on the worker thread and read in the
     * UI-thread runnable that follows.
     */
    private String picPath = null;
    /**
     * Cache paths produced by setMoreImageView, cleared at the start of each run.
     */
    ArrayList<String> cacheList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artificial_search_jiazhao, true);
        setTitle("人工查驾照分");
        // Fetched once here, and its token and ids are used by every request, so a null current
        // user would make those requests throw.
        user = DorvarenContext.getInstance().getCurrentUser();
        init();
        initData();
    }

    private void init() {
        order_manager = findViewById(R.id.order_manager);
        realname = findViewById(R.id.realname);
        licenceimage1 = findViewById(R.id.licenceimage1);
        licenceimage2 = findViewById(R.id.licenceimage2);
        mobile = findViewById(R.id.mobile);
        surplus_count_tv = findViewById(R.id.surplus_count);
        btn_search = findViewById(R.id.btn_search);
    }

    private void initData() {
        // Sets each slot's height from the usable width. With a 1080px display and dip2px(45)
        // returning 135, (1080 - 135) * 107 / 321 = 101115 / 321 = 315px, one third of the width;
        // multiplying first keeps integer precision.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) licenceimage1.getLayoutParams();
        lp.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
        licenceimage1.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) licenceimage2.getLayoutParams();
        lp2.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
        licenceimage2.setLayoutParams(lp2);

        // The activity's own onClick dispatches taps on both slots, the submit button and the
        // order-list entry.
        licenceimage1.setOnClickListener(this);
        licenceimage2.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        order_manager.setOnClickListener(this);
    }

    public void clickXiYi(View view) {
        // Opens the agreement page in WebDetailActivity, passing its address in the "url" extra.
        Intent intent = new Intent(this, WebDetailActivity.class);
        intent.putExtra("url", "http://service.example/agreement.html");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, including from the VIP pages that submit opens, so
        // the flag and count are fresh for the next submit.
        super.onResume();
        // Requests are signed with the current time in milliseconds as a string plus its MD5 hex
        // digest, sent next to the user's token.
        String time = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().getMemberinfo(user.getToken(), time, MD5.hexMD5(time), new ResultCallback(this) {

            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        // A "code" of "0" is success, and any other code shows the server's "msg".
                        // A missing field or wrong type falls into the catch and shows a generic
                        // data-error toast.
                        if ("0".equals(json.getString("code"))) {
                            isMember = json.getJSONObject("data").getInt("isMember");
                            surplus_count = json.getJSONObject("data").getInt("surplus_count");
                            // Shown as the count followed by a unit character, e.g. 3 becomes
                            // "3次".
                            surplus_count_tv.setText(surplus_count + "次");
                        } else {
                            WinToast.toast(ArtificialSearchJiazhaoActivity.this, json.getString("msg"));
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.system_reponse_data_error);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Checks run in order and stop at the first failure: name, mobile presence, mobile
                // length of exactly 11 characters (digits are not checked), both photo tags,
                // membership, then remaining count.
                if (TextUtils.isEmpty(realname.getText().toString())) {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, "请输入驾驶员姓名!");
                    return;
                }
                if (TextUtils.isEmpty(mobile.getText().toString())) {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, "请输入手机号码!");
                    return;
                }
                if (TextUtils.isEmpty(mobile.getText().toString()) || mobile.getText().toString().length() != 11) {
                    WinToast.toast(this, "手机号格式不正确!");
                    return;
                }
                if (licenceimage1.getTag() == null) {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, "驾驶证正本不能为空!");
                    return;
                }
                if (licenceimage2.getTag() == null) {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, "驾驶证副本不能为空!");
                    return;
                }
                // A non-member is sent to the VIP purchase screen, while a member with zero or
                // fewer queries left goes to the VIP centre.
                if (isMember != 1) {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, "该功能为VIP会员特权,请先充值VIP");
                    Intent intent = new Intent(ArtificialSearchJiazhaoActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                    return;
                }
                if (surplus_count <= 0) {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, "会员查询次数不足,请先充值次数");
                    Intent intent = new Intent(ArtificialSearchJiazhaoActivity.this, VipCenterActivity.class);
                    startActivity(intent);
                    return;
                }
                // The request carries both uploaded paths taken from the slot tags, and the dialog
                // is dismissed at the start of onSuccess.
                LoadingDialog.showProgressDialog(this);
                String time = String.valueOf(new Date().getTime());
                HttpManager.IndexHttp().driverlicense(realname.getText().toString(), mobile.getText().toString(), licenceimage1.getTag().toString(), licenceimage2.getTag().toString(), user.getToken(), time, MD5.hexMD5(time), new ResultCallback(this) {

                    @Override
                    public void onSuccess(JSONObject json) {
                        LoadingDialog.dismissProgressDialog();
                        if (json != null) {
                            try {
                                // On success the server message is shown and the order list opens
                                // on top of this screen, which keeps its inputs.
                                if ("0".equals(json.getString("code"))) {
                                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, json.getString("msg"));
                                    Intent intent = new Intent(ArtificialSearchJiazhaoActivity.this, ArtificialSearchJiazhaoOrderActivity.class);
                                    startActivity(intent);
                                } else {
                                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, json.getString("msg"));
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            case R.id.licenceimage1:
            case R.id.licenceimage2://选择图片
                // Storage and camera permission must both be granted before the popup appears.
                // Otherwise both are requested with code 111 and the tap does nothing further, so
                // the user taps again.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Remembered before the popup opens so the later upload result knows which
                    // slot to fill.
                    currentImg = (ImageView) v;
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(ArtificialSearchJiazhaoActivity.this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);
                    }
                    chooseView.showPopupWindow(getMenu());
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);
                }
                break;
            case R.id.order_manager:
                // The order list opens directly, with none of the submit checks.
                startActivity(new Intent(this, ArtificialSearchJiazhaoOrderActivity.class));
                break;
        }
    }

    /**
     * 打开相册
     */
    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the popup, then after the storage permission check launches the picker
            // limited to one image. The chosen paths return in onActivityResult under
            // REQUEST_CHOOSE_MORE_IMAGE.
            chooseView.dismiss();
            checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {

                @Override
                public void doPermissionGranted() {
                    Intent photoIntent = new Intent(ArtificialSearchJiazhaoActivity.this, ChoosePictureActivity.class);
                    photoIntent.putExtra("max", 1);
                    startActivityForResult(photoIntent, REQUEST_CHOOSE_MORE_IMAGE);
                }
            });
        }
    };

    /**
     * 拍照
     */
    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {

                @Override
                public void doPermissionGranted() {
                    // Inserting empty ContentValues creates a new MediaStore image entry, whose
                    // URI is handed to the camera as EXTRA_OUTPUT. The full-size photo is written
                    // there rather than returned in the result Intent, and the uri field keeps the
                    // URI for onActivityResult.
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ArtificialSearchJiazhaoActivity.this.uri);
                    startActivityForResult(cameraIntent, RESULT_CAPTURE_IMAGE);
                }
            });
        }
    };

    private void upload(String picPath) {
        LoadingDialog.showProgressDialog(this, "加载中");
        // Uploads a local cache file with the user's openId and unionId. On code "0" the returned
        // "url" becomes the current slot's tag, and the image is shown from ImageUtils.getImageUrl
        // of that path; failures read "errorMsg" rather than "msg".
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), picPath, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject json) {
                LoadingDialog.dismissProgressDialog();
                if (json != null) {
                    try {
                        if (json.getString("code").equals("0")) {
                            String path = json.getString("url");
                            currentImg.setTag(path);
                            bind(currentImg, ImageUtils.getImageUrl(path));
                        } else {
                            WinToast.toast(ArtificialSearchJiazhaoActivity.this, json.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.system_reponse_null);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                // The camera branch needs RESULT_OK, so a cancelled capture leaves the slot
                // unchanged.
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    setImageView();
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE:
                // The album branch needs only data carrying a non-empty "data" list. Exactly one
                // path proceeds and more than one shows a tip, matching the max of 1 given to the
                // picker.
                if (data != null) {
                    ArrayList<String> pathList = data.getStringArrayListExtra("data");
                    if (pathList != null && pathList.size() > 0) {
                        if (pathList.size() <= 1) {
                            setMoreImageView(pathList);
                        } else {
                            WinToast.toast(this, R.string.choose_picture_tips_2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setImageView() {
        LoadingDialog.showProgressDialog(this, "加载中");
        // Compression runs off the UI thread. Both outcomes return through runOnUiThread because
        // the dialog, toast and upload must run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache name is the MD5 of the URI path plus .jpg, so the same MediaStore
                // entry maps to the same file and an existing file is uploaded without compressing
                // again. If compression fails, a toast is shown and nothing is uploaded.
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                File f = new File(picPath);
                if (!f.exists()) {
                    if (!ImageUtils.zipImage(getContentResolver(), uri, picPath)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissProgressDialog();
                                WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.load_pic_fail);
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

    private void setMoreImageView(ArrayList<String> pathList) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Sources that no longer exist or fail to compress are skipped. An existing cache
                // copy, named by the MD5 of the source path, is reused, so one path in gives zero
                // or one entry here.
                cacheList.clear();
                for (int i = 0; i < pathList.size(); i++) {
                    File oldFile = new File(pathList.get(i));
                    if (oldFile.exists()) {
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(pathList.get(i)) + ".jpg";
                        File newFile = new File(picPath);
                        if (newFile.exists()) {
                            cacheList.add(picPath);
                            continue;
                        } else {
                            if (ImageUtils.zipImage(oldFile, picPath)) {
                                cacheList.add(picPath);
                            }
                        }

                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        // Only the first cached file is uploaded, and an empty list means every
                        // source was missing or failed.
                        if (cacheList.size() == 0) {
                            WinToast.toast(ArtificialSearchJiazhaoActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void refreshViewUI(Object... values) {
        // Returns unchanged when the first value is absent or not a Region. Otherwise it rebuilds
        // sb from the Region names in order, stopping at the first null.
        if (values == null || values.length <= 0 || values[0] == null) {
            return;
        }
        if (!(values[0] instanceof Region)) {
            return;
        }
        sb.setLength(0);
        Region region;
        for (int i = 0; i < values.length; i++) {
            region = (Region) values[i];
            if (region == null) {
                return;
            }
            sb.append(region.getName());
            region.getCode();
        }
    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }
}
