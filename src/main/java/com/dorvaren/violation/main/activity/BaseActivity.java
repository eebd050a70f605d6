/*
 * Base activity holding shared plumbing: a static context pointing at the newest created or
 * resumed instance, a static Handler that routes messages either to the update dialog or to the
 * activity carried in the message, and permission requests reported through one stored
 * PermissionCallBack. It also offers a content view that can place a MenuView title bar above the
 * layout, status bar styling applied after each setContentView, cached xUtils image options, a
 * login check that opens LoginActivity, and a no-data view whose refresh button calls the
 * onRefresh hook.
 */
package com.dorvaren.violation.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.constant.ServerConstant;
import com.dorvaren.violation.common.model.PermissionCallBack;
import com.dorvaren.violation.common.utils.NetWorkUtils;
import com.dorvaren.violation.common.utils.StatusBarUtil;
import com.dorvaren.violation.common.utils.UpdateApp;
import com.dorvaren.violation.common.view.MenuView;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.user.activity.LoginActivity;
import com.dorvaren.violation.wxapi.WXPayEntryActivity;

import org.xutils.image.ImageOptions;

/**
 * 备注：Activity基类
 */
public class BaseActivity extends SystemBaseActivity {

    /**
     * Set in onCreate and onResume, so it holds the BaseActivity created or resumed last; the
     * handler and checkIsLogin read it, and AppStartActivity also writes it.
     */
    public static Activity context;
    public final static String TARGET_CLASS = "target_class";
    /**
     * Only assigned by setContentView(id, true); it stays null otherwise, so the guarded title
     * setters below then do nothing.
     */
    private MenuView menu;
    /**
     * Found once in the first view given to show/hideNoDataDefaultView and reused afterwards.
     */
    private View defaultView;
    private static final int MESSAGE_RECONNECT_IM = 2344;

    /**
     * Each value is both the selector for checkSelfPermission and the request code passed to the
     * system, so onRequestPermissionsResult can map the answer back.
     */
    public final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    public final int REQUEST_CAMERA = 101;
    public final int REQUEST_LOCATION = 102;
    /**
     * Only one callback is kept; each checkSelfPermission call replaces it, and the result handler
     * reports to whichever is stored then.
     */
    private PermissionCallBack callBack;

    /**
     * Calls doPermissionGranted at once when the permission is already held, otherwise asks the
     * system and leaves the answer to onRequestPermissionsResult; any other number only stores the
     * callback.
     */
    public void checkSelfPermission(int permissionNumber,PermissionCallBack callBack){
        this.callBack = callBack;
        switch (permissionNumber){
            case REQUEST_WRITE_EXTERNAL_STORAGE:
//                检查是否有权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    callBack.doPermissionGranted();
                }
                break;
            case REQUEST_CAMERA:
//                检查是否有权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,}, REQUEST_CAMERA);
                } else {
                    callBack.doPermissionGranted();
                }
                break;
            case REQUEST_LOCATION:
//                检查是否有权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                } else {
                    callBack.doPermissionGranted();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBack.doPermissionGranted();
                } else {
                    WinToast.toast(this, "此功能需获取存储权限未，请去应用管理-权限中开启权限");
                }
                break;
            }
            case REQUEST_CAMERA:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBack.doPermissionGranted();
                } else {
                    WinToast.toast(this, "此功能需获取照相机权限，请去应用管理-权限中开启权限");
                }
                break;
            }
            case REQUEST_LOCATION:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    callBack.doPermissionGranted();
                } else {
                    WinToast.toast(this, "此功能需获取定位权限，请去应用管理-权限中开启权限");
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //生成默认图片图片imageOptions
    private ImageOptions.Builder imageBuilder;

    /**
     * 备注：Handler,用于处理消息<p>
     */
    public final static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message arg0) {
            super.handleMessage(arg0);
            // arg1 == UPDATE_APP_MESSAGE shows the update dialog. Any other message needs obj to be a
            // BaseActivity, or the cast throws. A null obj is ignored. The handler is created when
            // the class loads, on that thread's looper.
            if(arg0.arg1 != ServerConstant.UPDATE_APP_MESSAGE) {
                BaseActivity ba = (BaseActivity)arg0.obj;
                if (ba != null)
                    ba.processMessage(arg0);
            }else {//检查版本更新
                    UpdateApp.ShowUpdateDialog(context);
            }
        }
    };

    /**
     * 备注：加载ImageOptions<p>
     */
    public void bind(ImageView iv, String url){
        // The builder is made once per activity with the default icon for loading and failure,
        // memory cache and fade-in; build() then makes options for each call.
        if(imageBuilder == null){
            imageBuilder = new ImageOptions.Builder();
            imageBuilder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
            imageBuilder.setFailureDrawableId(R.mipmap.default_item_icon);
            imageBuilder.setLoadingDrawableId(R.mipmap.default_item_icon);
            imageBuilder.setUseMemCache(true);
            imageBuilder.setFadeIn(true);
        }
        org.xutils.x.image().bind(iv,url,imageBuilder.build());
    }
    /**
     * 备注：重写setConentView<p>
     */
    @Override
    public void setContentView(int layoutResID) {
        // Every plain setContentView also reapplies the translucent status bar and its colour.
        super.setContentView(layoutResID);
        setStatusBar();
    }

    /**  设置沉浸式布局*/
    private void setStatusBar() {
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarColor(this, R.color.system_text_color);
    }

    /**
     * 备注：重写setContentView，是否显示title,软键盘弹出时平移布局<p>
     */
    public void setContentView(int layoutResID, boolean isTitle) {
        if (isTitle){
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Inflating against the LinearLayout without attaching gives both views LinearLayout
            // params from their XML, and adding the menu first puts it above the content.
            menu = (MenuView) LayoutInflater.from(this).inflate(R.layout.ui_menu, layout, false);
            // The content layout's root must be a ViewGroup for this cast.
            ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, layout, false);

            layout.addView(menu);
            layout.addView(view);

            super.setContentView(layout);
        } else {
            super.setContentView(layoutResID);
        }
        setStatusBar();
        //软键盘弹出时平移布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 备注：设置左侧布局可见性<p>
     */
    public void setLeftLinearLayoutVisibility(int visibility){
        if (menu !=null){
            menu.setLeftLinearLayoutVisibility(visibility);
        }
    }

    /**
     * 备注：显示Title<p>
     */
    public void setTitle(String title){
        // Also makes the menu visible, undoing an earlier setTitleVisibility(View.GONE).
        if (menu!=null){
            menu.setVisibility(View.VISIBLE);
            menu.setTitle(title);
        }
    }

    /**
     * 备注：设置Title可见性<p>
     */
    public void setTitleVisibility(int visibility){
        if (menu!=null){
            menu.setVisibility(visibility);
        }
    }
    /**
     * 备注：显示Right文字<p>
     */
    public void setRightText(String text){
        if (menu!=null){
            menu.setRightText(text);
        }
    }

    /**
     * 备注：显示Right图标<p>
     */
    public void setRightIcon(int idRes){
        if (menu!=null){
            menu.setRightIcon(idRes);
        }
    }

    /**
     * 备注：Right文字点击事件<p>
     */
    public void setRightTextClickListener(View.OnClickListener onClickListener){
        // Needs setContentView(id, true) to have run first, since menu is used directly here.
        menu.setRightTextClickListener(onClickListener);
    }

    /**
     * 备注：Right设置图标点击事件<p>
     */
    public void setRightIconClickListener(View.OnClickListener onClickListener){
        menu.setRightIconClickListener(onClickListener);
    }

    public MenuView getMenu() {
        return menu;
    }

    /**
     * 备注：获取网络状态<p>
     */
    public boolean isConnect(){
        return NetWorkUtils.isConnect(this);
    }

    /**
     * 备注：findViewById<p>
     */
    public <T extends View> T findView(int id){
        // The cast is unchecked; T is taken from the assignment target, so a wrong type fails
        // where the result is assigned.
        return (T)findViewById(id);
    }

    /**
     * <p>备注：销毁Activity时关闭更新对话框</p>
     */
    @Override
    protected void onDestroy() {
        // Only the activity currently held in context dismisses the shared update dialog, so
        // destroying an older screen leaves it as it is.
        if (context == this ){
            if(UpdateApp.dialog != null && UpdateApp.dialog.isShowing()){
                UpdateApp.dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * 备注：Handler发送消息<p>
     */
    public void  sendMessage(Message msg){
        // The message reaches handleMessage on the handler's looper; its obj must be a
        // BaseActivity unless arg1 is UPDATE_APP_MESSAGE.
        handler.sendMessage(msg);
    }

    /**
     * 备注：Handler发送空消息<p>
     */
    public void sendEmputyMessage(int what) {
        // An empty message has arg1 0 and obj null, so the handler passes it to no activity unless
        // UPDATE_APP_MESSAGE is 0.
        handler.sendEmptyMessage(what);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden on every screen; a title comes only from the MenuView.
        this.getSupportActionBar().hide();
        // Runs on every activity creation and is given the application context.
        DorvarenContext.init(getApplicationContext()); //初始化全局静态资源
        context = this;
        WXPayEntryActivity.PAY_FLAG = false;  //重置微信支付标记
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on resume so context follows the screen in front after returning from another
        // activity.
        context = this;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 备注：消息处理实现<p>
     */
    public void processMessage(Message msg) {

    }

    /**
     * 备注：检查是否已登录，若没有登录，则转到登录界面<p>
     */
    public boolean checkIsLogin(){
        // Logged in means a current user with a non-empty token; otherwise LoginActivity is
        // started from the static context and false is returned, so the caller can stop.
        if(DorvarenContext.getInstance().getCurrentUser()!=null&&!TextUtils.isEmpty(DorvarenContext.getInstance().getCurrentUser().getToken())){
            return true;
        }else {
            startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
    }

    /**
     * 备注：没有数据显示缺省视图<p>
     */
    public void showNoDataDefaultView(View view) {
        // Lookup and listener setup happen once; later calls ignore their view argument and reuse
        // the first default_layout found.
        if(defaultView == null){
            defaultView = (LinearLayout) view.findViewById(R.id.default_layout);
            view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the onRefresh hook, which does nothing unless overridden.
                    onRefresh();
                }
            });
        }
        defaultView.setVisibility(View.VISIBLE);
    }
    /**
     * 备注：隐藏缺省视图<p>
     */
    public void hideNoDataDefaultView(View view) {
        // Same one-time setup as showNoDataDefaultView, so either method can run first.
        if(defaultView == null){
            defaultView = (LinearLayout) view.findViewById(R.id.default_layout);
            view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
        defaultView.setVisibility(View.GONE);
    }

    /**
     * 备注：回调刷新页面
     */
    public void onRefresh(){}
}
