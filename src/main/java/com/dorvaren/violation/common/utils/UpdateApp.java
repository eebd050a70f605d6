/*
 * Checks for a new version in two steps. checkUpdate sends the installed versionCode and the
 * current user's token, and when a newer version exists it stores the returned text and address in
 * static fields and posts a message to BaseActivity.handler. ShowUpdateDialog reads those fields,
 * so it must run after a successful check. The dialog is kept in a static field so it can be
 * closed from outside.
 */
package com.dorvaren.violation.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.common.constant.ServerConstant;
import com.dorvaren.violation.common.dialog.ShowSystemDialog;
import com.dorvaren.violation.common.http.HttpManager;
import com.dorvaren.violation.common.http.ResultCallback;
import com.dorvaren.violation.main.activity.BaseActivity;
import com.dorvaren.violation.user.model.User;

import org.json.JSONObject;

/**
 * 版本更新：检查服务器版本，有新版本时通过BaseActivity.handler(arg1=UPDATE_APP_MESSAGE)弹出更新对话框
 */
public class UpdateApp {
    /**
     * 更新对话框，BaseActivity销毁时关闭
     */
    public static Dialog dialog;

    /**
     * 服务器返回的新版本说明和下载地址
     */
    private static String message;
    private static String url;

    /**
     * 检查版本更新。应答code为"1"时有新版本（msg、url），"0"为已是最新
     */
    public static void checkUpdate(Activity activity) {
        String versionCode;
        try {
            versionCode = String.valueOf(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package cannot be found, no request is sent.
            return;
        }
        User user = DorvarenContext.getInstance().getCurrentUser();
        // A signed-out user sends a null token rather than skipping the check.
        String token = user == null ? null : user.getToken();
        HttpManager.UserHttp().checkUpdateVersion(token, versionCode, "0", new ResultCallback(null) {
            @Override
            public void onSuccess(JSONObject response) {
                // Any code other than "1", including a missing one for which optString gives "",
                // leaves the fields unchanged and shows nothing.
                if ("1".equals(response.optString("code"))) {
                    message = response.optString("msg");
                    url = response.optString("url");
                    // Message.obtain reuses a pooled message; only arg1 marks it as the update
                    // request.
                    Message msg = Message.obtain();
                    msg.arg1 = ServerConstant.UPDATE_APP_MESSAGE;
                    BaseActivity.handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 显示更新对话框，确定后用浏览器打开下载地址
     */
    public static void ShowUpdateDialog(final Activity activity) {
        dialog = ShowSystemDialog.ShowConfirmDialog(activity, message, "立即更新", "以后再说",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                        // The tag is cast to the dialog that owns the button; after closing it,
                        // the stored address opens in whatever app handles ACTION_VIEW, usually a
                        // browser.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                    }
                });
    }
}
