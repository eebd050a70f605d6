/*
 * Collects a paid-fine record and submits it: plate prefix and number, fine date, amount, payer
 * name, an 11-character mobile number and a photo of the ticket. The photo comes from the camera
 * or a one-item picker. Either way a background thread compresses it into a cache file named by an
 * MD5 of its source, and then it is uploaded. The server URL returned by the upload is kept as the
 * tag of ticketImage. Save checks the fields in a fixed order and then calls ticket_confirm. On
 * code "0" it opens the view screen for the returned ticket id and closes.
 */
package com.dorvaren.violation.fadan.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.common.dialog.CarNoPopupWindow;
import com.dorvaren.violation.common.dialog.DateChoosePopupWindow;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements PopupWindowRefreshUI only so it can be handed to DateChoosePopupWindow as its
 * callback; the three callbacks it brings do nothing here.
 */
public class AddFaDanActivity extends BaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    private LinearLayout prefix_layout;
    private TextView prefix, fineDate,tips;
    private EditText fineAmount, fineName, mobile;
    private CheckBox is_check;
    private ImageView ticketImage, tips1;
    private LinearLayout btn_save;
    TextView plateNumber;
    /**
     * Read from the "data" intent extra and sent unchanged as part of ticket_confirm; it stays
     * null if the extra is absent.
     */
    String fineCode;

    /**
     * Both popups are created on first use and then reused, so any setup done at creation persists
     * across taps.
     */
    private CarNoPopupWindow cnpw;
    private DateChoosePopupWindow dcpw;

    private User user;


    //上传图片
    private Uri uri = null;
    /**
     * Built on the first ticket tap after both permissions are granted, with its two listeners
     * attached once.
     */
    private PictureChoosePopupWindow chooseView;
    /**
     * Request codes that onActivityResult matches to tell a camera result from a picker result.
     */
    private final static int RESULT_CAPTURE_IMAGE = 1002;
    private final static int REQUEST_CHOOSE_MORE_IMAGE = 1003;
    /**
     * Written on a background thread and read by the UI runnable that follows it; setMoreImageView
     * overwrites it once per picked file.
     */
    private String picPath = null;
    /**
     * Filled on a worker thread and read afterwards on the UI thread; each picker run clears it
     * first.
     */
    ArrayList<String> cacheList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_fa_dan, true);

        fineCode = getIntent().getStringExtra("data");

        prefix_layout = (LinearLayout) findViewById(R.id.prefix_layout);
        prefix = (TextView) this.findViewById(R.id.prefix);
        plateNumber = (TextView) this.findViewById(R.id.plateNumber);
        fineDate = (TextView) this.findViewById(R.id.fineDate);

        fineAmount = (EditText) this.findViewById(R.id.fineAmount);
        fineName = (EditText) this.findViewById(R.id.fineName);
        mobile = (EditText) this.findViewById(R.id.mobile);

        ticketImage = (ImageView) this.findViewById(R.id.ticketImage);
        tips1 = (ImageView) this.findViewById(R.id.tips1);

        btn_save = (LinearLayout) this.findViewById(R.id.btn_save);
        is_check = (CheckBox) this.findViewById(R.id.is_check);

        tips = (TextView) findViewById(R.id.tips);


        // Read once at creation; both upload and submit dereference it for openId and unionId, so
        // a null user would fail there.
        user = DorvarenContext.getInstance().getCurrentUser();

        prefix_layout.setOnClickListener(this);
        plateNumber.setOnClickListener(this);

        fineDate.setOnClickListener(this);

        tips1.setOnClickListener(this);
        ticketImage.setOnClickListener(this);

        btn_save.setOnClickListener(this);
        tips.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tapping the prefix passes both the prefix and plate views so the popup can fill
            // both, while tapping the plate passes only the plate view.
            case R.id.prefix_layout:
                if (cnpw == null) {
                    cnpw = new CarNoPopupWindow(AddFaDanActivity.this);
                }

                cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
                break;

            case R.id.plateNumber:
                if (cnpw == null) {
                    cnpw = new CarNoPopupWindow(AddFaDanActivity.this);
                }

                cnpw.showPopupWindow(getMenu(), plateNumber);
                break;
            case R.id.tips:
                Intent tips_intent = new Intent(this,FaDanTipsActivity.class);
                startActivity(tips_intent);

                break;

            case R.id.fineDate:

                if (dcpw == null) {
                    dcpw = new DateChoosePopupWindow(this, this);
                    // The type is set only when the popup is first created and is kept by later
                    // reuse.
                    dcpw.setType(2);
                }
                dcpw.showPopupWindow(getMenu(), fineDate);
                break;

            case R.id.ticketImage:

                // The single & still runs the camera check when storage is denied, and both must
                // be granted. Otherwise the two permissions are requested with code 111 and the
                // popup is not shown on this tap.
                boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                granted = granted & ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

                if (!granted) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);
                } else {
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(this);
                        chooseView.setTitle("选择图片");

                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);

                    }
                    chooseView.showPopupWindow(getMenu());
                }
                break;

            case R.id.tips1:

                // Shows one sample image in the full-screen viewer, starting at index 0.
                String images[] = new String[]{ImageUtils.getImageUrl("com/img/img7.jpg")};

                Intent intent1 = new Intent(AddFaDanActivity.this, BigViewListActivity.class);
                intent1.putExtra("index", 0);
                intent1.putExtra("bigPics", images);
                startActivity(intent1);

                break;

            case R.id.btn_save:

                // Checks run in order and only the first failure is toasted, so fixing one field
                // may reveal the next. The mobile must be exactly 11 characters, so a 10-character
                // number is rejected. A null tag means no photo upload has succeeded yet.
                if (TextUtils.isEmpty(prefix.getText().toString()) || TextUtils.isEmpty(plateNumber.getText().toString())) {

                    WinToast.toast(this, "车牌号码不能为空!");

                } else if (TextUtils.isEmpty(fineDate.getText().toString())) {

                    WinToast.toast(this, "认罚日期不能为空!");

                } else if (TextUtils.isEmpty(fineAmount.getText().toString())) {

                    WinToast.toast(this, "处罚金额不能为空!");

                } else if (TextUtils.isEmpty(fineName.getText().toString())) {

                    WinToast.toast(this, "处罚人姓名不能为空!");

                } else if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11) {

                    WinToast.toast(this, "手机号格式不正确!");

                } else if (ticketImage.getTag() == null) {

                    WinToast.toast(this, "罚款拍照不能为空!");
                } else if (!is_check.isChecked()) {

                    WinToast.toast(this, "请阅读用户须知!");

                } else {

                    LoadingDialog.showProgressDialog(AddFaDanActivity.this);

                    // Milliseconds since the epoch, sent together with its MD5 hex digest.
                    final String timestamp = String.valueOf(new Date().getTime());

                    HttpManager.FaDanHttp().ticket_confirm(
                            fineAmount.getText().toString(),
                            fineDate.getText().toString(),
                            fineCode,
                            prefix.getText().toString(),
                            plateNumber.getText().toString(),
                            fineName.getText().toString(),
                            mobile.getText().toString(),
                            ticketImage.getTag().toString(),
                            user.getOpenId(),
                            user.getUnionId(),
                            timestamp,
                            MD5.hexMD5(timestamp),
                            new ResultCallback(AddFaDanActivity.this) {
                                // The dialog is dismissed only here. If "code" or tickets.id is
                                // missing, getString throws and a generic data-error toast is
                                // shown instead of navigating.
                                @Override
                                public void onSuccess(JSONObject object) {

                                    LoadingDialog.dismissProgressDialog();

                                    if (object != null) {
                                        try {

                                            String code = object.getString("code");

                                            if ("0".equals(code)) {

                                                // Navigation to the view screen carries only the
                                                // server-assigned ticket id, and finish() removes
                                                // this form from the back stack.
                                                Intent intent1 = new Intent(AddFaDanActivity.this, ViewFaDanActivity.class);
                                                intent1.putExtra("id", object.getJSONObject("tickets").getString("id"));
                                                startActivity(intent1);

                                                finish();
                                            } else {

                                                WinToast.toast(AddFaDanActivity.this, object.getString("msg"));
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_data_error);
                                        }


                                    } else {
                                        WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_data_error);
                                    }
                                }

                                // Neither callback dismisses the loading dialog; only onSuccess
                                // does.
                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads a local compressed file. On code "0" it stores the returned relative URL as the
     * ticketImage tag, which save later sends, and displays the full URL built by ImageUtils.
     * Failure messages are read from "errorMsg" here, whereas submit reads "msg".
     */
    private void upload(String path) {

        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), path, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject object) {
                LoadingDialog.dismissProgressDialog();
                if (object != null) {
                    try {
                        if (object.getString("code").equals("0")) {
                            String urlpath = object.getString("url");

                            ticketImage.setTag(urlpath);
                            bind(ticketImage, ImageUtils.getImageUrl(urlpath));

                        } else {
                            WinToast.toast(AddFaDanActivity.this, object.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_null);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the two request codes above are handled; any other result is ignored after the
        // superclass sees it.
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {

            case RESULT_CAPTURE_IMAGE: // 拍照

                // A cancelled capture leaves the photo unchanged.
                if (resultCode == RESULT_OK) {

                    if (uri != null) {

                        setImageView();

                    }
                }

                break;

            case REQUEST_CHOOSE_MORE_IMAGE:

                // The picker returns its paths in the "data" extra; a null intent or an empty list
                // does nothing.
                if (intent != null) {

                    ArrayList<String> list = intent.getStringArrayListExtra("data");

                    if (list != null && list.size() > 0) {

                        // Only one photo is accepted: with two or more paths a tip is shown and
                        // none are processed.
                        if (list.size() <= 1) {

                            setMoreImageView(list);
                        } else {
                            WinToast.toast(AddFaDanActivity.this, R.string.choose_picture_tips_2);
                        }
                    }
                }
                break;
        }
    }


    /**
     * Compresses the camera image off the UI thread and then hands the result back to the UI
     * thread for the upload.
     */
    private void setImageView() {

        LoadingDialog.showProgressDialog(AddFaDanActivity.this, "加载中");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The cache name is the MD5 of the URI path, so retrying the same capture maps to
                // the same file and skips recompression.
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                boolean zipped = true;

                // An existing cache file counts as success without being checked.
                if (!new File(picPath).exists()) {
                    zipped = ImageUtils.zipImage(getContentResolver(), uri, picPath);
                }

                // Dialog and upload calls touch views, so both outcomes are posted to the UI
                // thread.
                if (zipped) {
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
                            WinToast.toast(AddFaDanActivity.this, R.string.load_pic_fail);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * For each path that exists on disk, reuses or creates its compressed cache copy. Missing
     * files and failed compressions are skipped silently.
     */
    private void setMoreImageView(final ArrayList<String> list) {

        LoadingDialog.showProgressDialog(AddFaDanActivity.this, "加载中");

        new Thread(new Runnable() {
            @Override
            public void run() {

                cacheList.clear();
                for (int i = 0; i < list.size(); i++) {

                    File file = new File(list.get(i));
                    if (file.exists()) {

                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(list.get(i)) + ".jpg";

                        if (new File(picPath).exists()) {
                            cacheList.add(picPath);

                        } else if (ImageUtils.zipImage(file, picPath)) {
                            cacheList.add(picPath);

                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();

                        // Only the first cached file is uploaded; an empty result means every path
                        // failed, which is reported as a load failure.
                        if (cacheList.size() == 0) {
                            WinToast.toast(AddFaDanActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });

            }
        }).start();


    }


    /**
     * No UI refresh is needed from the date popup, so these callbacks are left empty.
     */
    @Override
    public void refreshViewUI(Object... arg0) {

    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }


    /**
     * Dismisses the chooser and then, once storage permission is granted through BaseActivity's
     * helper, opens the picker limited to one image.
     */
    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            chooseView.dismiss();

            checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {

                    Intent intent = new Intent(AddFaDanActivity.this, ChoosePictureActivity.class);
                    intent.putExtra("max", 1);
                    startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
                }
            });
        }
    };

    /**
     * Inserts an empty MediaStore image row to get a URI for the camera to write into. That URI is
     * kept in uri so onActivityResult can compress the captured file.
     */
    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            chooseView.dismiss();

            checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {

                    ContentValues values = new ContentValues();
                    uri = AddFaDanActivity.this.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePictureIntent, RESULT_CAPTURE_IMAGE);
                }
            });
        }
    };

}
