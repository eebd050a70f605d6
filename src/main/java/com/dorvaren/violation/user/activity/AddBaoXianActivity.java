/*
 * Lets the current user enter a plate number, a name, a mobile number and two driving-licence
 * photos, then submits them together as one insurance order. Tapping a photo checks storage and
 * camera permissions, stores the tapped ImageView in showView and opens a chooser popup. Both the
 * album and camera paths come back through onActivityResult. The chosen image is compressed to a
 * cache file on a worker thread and uploaded, and the server URL becomes that ImageView's tag.
 * Save validates the fields and sends both tags, so a photo counts as present only after its
 * upload has succeeded.
 */
package com.dorvaren.violation.user.activity;

import android.Manifest;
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
import com.dorvaren.violation.common.activity.BigViewListActivity;
import com.dorvaren.violation.common.dialog.CarNoPopupWindow;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.model.PopupWindowRefreshUI;
import com.dorvaren.violation.common.utils.ImageUtils;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.ScreenUtil;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.violation.user.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class AddBaoXianActivity extends BaseActivity implements View.OnClickListener,PopupWindowRefreshUI {
    /**
     * Request code for the camera intent; onActivityResult matches it and runs setImageView on the
     * photo that was written to uri.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1002;
    // 用户选择完图片后返回到当前的Activity
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;

    private ImageView banner;

    private LinearLayout prefix_layout;
    /**
     * Province prefix and plate number; CarNoPopupWindow fills both, and save rejects the form if
     * either one is empty.
     */
    TextView prefix;
    TextView plateNumber;
    private EditText name;
    private EditText mobile;

    private ImageView photo_zm;
    private ImageView tips1;
    private ImageView photo_fm;
    private ImageView tips2;
    private LinearLayout btn_save;

    /**
     * Created on the first plate tap and then reused by both plate fields.
     */
    private CarNoPopupWindow cnpw;
    /**
     * Created once with the album and camera listeners and shared by both photo views; showView
     * decides which view receives the result.
     */
    private PictureChoosePopupWindow chooseView;
    /**
     * The ImageView waiting for an upload result; it is set just before the chooser opens and read
     * only when the upload response arrives.
     */
    private ImageView showView;
    /**
     * Media-store entry that the camera writes into; it stays null until the camera path runs, and
     * onActivityResult ignores a capture result while it is null.
     */
    private Uri uri = null;
    /**
     * Cache path of the most recently compressed image; it is written on the worker thread and
     * then passed to upload.
     */
    private String picPath = null;
    /**
     * Compressed paths from the album path; only the first entry is uploaded.
     */
    ArrayList<String> cacheList = new ArrayList<>();

    /**
     * Read once in onCreate; its openId and unionId are sent with both the photo upload and the
     * order request.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bao_xian, true);
        banner= (ImageView) findViewById(R.id.banner);
        prefix_layout= (LinearLayout) findViewById(R.id.prefix_layout);
        prefix= (TextView) findViewById(R.id.prefix);
        plateNumber= (TextView) findViewById(R.id.plateNumber);
        name= (EditText) findViewById(R.id.name);
        mobile= (EditText) findViewById(R.id.mobile);
        photo_zm= (ImageView) findViewById(R.id.photo_zm);
        tips1= (ImageView) findViewById(R.id.tips1);
        photo_fm= (ImageView) findViewById(R.id.photo_fm);
        tips2= (ImageView) findViewById(R.id.tips2);
        btn_save= (LinearLayout) findViewById(R.id.btn_save);

        user = DorvarenContext.getInstance().getCurrentUser();

        prefix_layout.setOnClickListener(this);
        plateNumber.setOnClickListener(this);

        tips1.setOnClickListener(this);
        tips2.setOnClickListener(this);
        photo_zm.setOnClickListener(this);
        photo_fm.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // Keeps the banner at a 475:213 width-to-height ratio; for example, a 1080-pixel-wide
        // display gives 1080 * 213 / 475 = 484 after integer division.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)banner.getLayoutParams();
        layoutParams.height = ScreenUtil.getDisplayWidth() * 213 / 475;
        banner.setLayoutParams(layoutParams);
    }

    /**
     * Builds a tel: URI from the tapped view's text and opens it with ACTION_VIEW, so the view
     * passed in must be a TextView that holds the number.
     */
    public void clickPhone(View v) {
        String data = "tel:" + ((TextView) v).getText().toString();
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(data)));
    }

    @Override
    public void refreshViewUI(Object... args) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prefix_layout:
                if (cnpw == null) {
                    cnpw = new CarNoPopupWindow(this);
                }
                // The prefix tap gives the popup both text views, while the plate tap below gives
                // it only plateNumber.
                cnpw.showPopupWindow(getMenu(), prefix,plateNumber);
                break;
            case R.id.plateNumber:
                if (cnpw == null) {
                    cnpw = new CarNoPopupWindow(this);
                }
                cnpw.showPopupWindow(getMenu(), plateNumber);
                break;
            case R.id.tips1:
                String[] images1 =new String[1];
                // Each tip opens a one-image gallery at index 0 that shows a sample picture loaded
                // from this server path.
                images1[0]= ImageUtils.getImageUrl("static/index/com/img/tips16.png");
                Intent intent1 = new Intent(this, BigViewListActivity.class);
                intent1.putExtra("index", 0);
                intent1.putExtra("bigPics", images1);
                startActivity(intent1);
                break;
            case R.id.tips2:
                String[] images2 =new String[1];
                images2[0]= ImageUtils.getImageUrl("static/index/com/img/tips15.png");
                Intent intent2 = new Intent(this, BigViewListActivity.class);
                intent2.putExtra("index", 0);
                intent2.putExtra("bigPics", images2);
                startActivity(intent2);
                break;
            case R.id.photo_zm:
                // Storage and camera must both be granted; if either is missing, both are
                // requested together with code 111 and the chooser does not open on this tap.
                if (
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(this,
                                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            111);
                } else {
                    // Recorded before the chooser opens so that the later upload result lands on
                    // this view.
                    showView = photo_zm;
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);
                    }
                    chooseView.showPopupWindow(getMenu());
                }
                break;
            case R.id.photo_fm:
                // Same permission gate as the first photo.
                if (
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            111);
                } else {
                    // Recorded before the chooser opens so that the later upload result lands on
                    // this view.
                    showView = photo_fm;
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);
                    }
                    chooseView.showPopupWindow(getMenu());
                }
                break;
            case R.id.btn_save:
                // The checks run in order and stop at the first failure, so only one toast is
                // shown per tap.
                if(TextUtils.isEmpty(prefix.getText().toString())||TextUtils.isEmpty(plateNumber.getText().toString())){
                    WinToast.toast(this, "车牌号码不能为空!");
                }else if(TextUtils.isEmpty(name.getText().toString())){
                    WinToast.toast(this, "姓名不能为空!");
                }else if(TextUtils.isEmpty(mobile.getText())||mobile.getText().toString().length()!=11){
                    WinToast.toast(this, "手机号格式不正确!");
                }else if(photo_zm.getTag()==null){
                    WinToast.toast(this, "驾驶证正面拍照不能为空!");
                }else if(photo_fm.getTag()==null){
                    WinToast.toast(this, "驾驶证反面拍照不能为空!");
                }else{
                    LoadingDialog.showProgressDialog(this);
                    // The current millisecond timestamp and its MD5 hex string are sent along with
                    // the form.
                    String time= String.valueOf(new Date().getTime());
                    HttpManager.UserHttp().insure(
                            prefix.getText().toString(),
                            plateNumber.getText().toString(),
                            name.getText().toString(),
                            mobile.getText().toString(),
                            photo_zm.getTag().toString(),
                            photo_fm.getTag().toString(),
                            user.getOpenId(),
                            user.getUnionId(),
                            time,
                            MD5.hexMD5(time),
                            new ResultCallback(AddBaoXianActivity.this) {
                                @Override
                                public void onSuccess(JSONObject rootNode) {
                                    LoadingDialog.dismissProgressDialog();
                                    if (rootNode != null) {
                                        try {
                                            // Code "0" means success, so the activity closes; any
                                            // other code shows the server's msg text.
                                            if("0".equals(rootNode.getString("code"))){
                                                WinToast.toast(AddBaoXianActivity.this, "保险订单提交成功!");
                                                AddBaoXianActivity.this.finish();
                                            }else{
                                                WinToast.toast(AddBaoXianActivity.this, rootNode.getString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_data_error);
                                        }
                                    } else {
                                        WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_data_error);
                                    }
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            }
                    );
                }
                break;
            default:
                break;
        }
    }

    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the popup first; the picture picker opens only from doPermissionGranted.
            chooseView.dismiss();
            checkSelfPermission(REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    // 从相册选择
                    Intent intent = new Intent(AddBaoXianActivity.this, ChoosePictureActivity.class);
                    // Limits the picker to one image; onActivityResult still rejects any list
                    // larger than one.
                    intent.putExtra("max", 1);
                    startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
                }
            });
        }
    };

    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            checkSelfPermission(REQUEST_CAMERA, new PermissionCallBack() {
                @Override
                public void doPermissionGranted() {
                    // 拍照
                    ContentValues values = new ContentValues();
                    // An empty ContentValues still creates a new external image entry; the camera
                    // writes the photo to its URI, and onActivityResult reads it back from this
                    // field.
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(getImageByCamera, RESULT_CAPTURE_IMAGE);
                }
            });
        }
    };

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }

    /**
     * Uploads one local file. On code "0" the returned url is stored as showView's tag, and the
     * full address from ImageUtils.getImageUrl is passed to bind. Error replies show errorMsg
     * here, whereas the order request shows msg.
     */
    private void upload(String filePath) {
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.IndexHttp().upload(
                user.getOpenId(), user.getUnionId(), filePath,
                new ResultCallback(this) {
                    @Override
                    public void onSuccess(JSONObject rootNode) {
                        LoadingDialog.dismissProgressDialog();
                        if (rootNode != null) {
                            try {
                                if (rootNode.getString("code").equals("0")) {
                                    String imgUrl = rootNode.getString("url");
                                    // If showView is null, no photo view was chosen and the
                                    // returned URL is dropped.
                                    if (showView != null) {
                                        showView.setTag(imgUrl);
                                        bind(showView, ImageUtils.getImageUrl(imgUrl));
                                    }
                                } else {
                                    WinToast.toast(AddBaoXianActivity.this, rootNode.getString("errorMsg"));
                                }
                            } catch (Exception e) {
                                WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_null);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                // A cancelled capture returns a different result code and leaves both photo views
                // unchanged.
                if (resultCode == RESULT_OK && uri != null) {
                    setImageView();
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE:
                // data is null when the picker returns without a result, and an empty list is
                // ignored as well.
                if (data != null) {
                    ArrayList<String> list = data.getStringArrayListExtra("data");
                    if (list != null && list.size() > 0) {
                        if (list.size() > 1) {
                            WinToast.toast(this, R.string.choose_picture_tips_2);
                        } else {
                            setMoreImageView(list);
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache file is named after the MD5 of the content URI's path, so the same URI
                // reuses an existing compressed file instead of compressing again.
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                boolean suc = true;
                if (!new File(picPath).exists()) {
                    if (!ImageUtils.zipImage(getContentResolver(), uri, picPath)) {
                        suc = false;
                    }
                }
                if (suc) {
                    // The dialog and the upload must run on the UI thread, so both outcomes are
                    // posted back to it.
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
                            WinToast.toast(AddBaoXianActivity.this, R.string.load_pic_fail);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 显示图片
     */
    private void setMoreImageView(final ArrayList<String> list) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that paths from an earlier selection are not uploaded again.
                cacheList.clear();
                for (int i = 0; i < list.size(); i++) {
                    File file = new File(list.get(i));
                    // Missing files are skipped without a message; if none remain, the empty list
                    // leads to the load-failure toast.
                    if (file.exists()) {
                        // Named after the MD5 of the source path, so picking the same file twice
                        // reuses its cached copy.
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(list.get(i)) + ".jpg";
                        if (new File(picPath).exists()) {
                            cacheList.add(picPath);
                            continue;
                        }
                        if (ImageUtils.zipImage(file, picPath)) {
                            cacheList.add(picPath);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        if (cacheList.size() == 0) {
                            WinToast.toast(AddBaoXianActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }
}
