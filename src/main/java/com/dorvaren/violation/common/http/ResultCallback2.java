/*
 * Works like the other JSON result callback but also reads the parsed "status" field. When it
 * equals "2", the LoadingDialog is dismissed, LoginActivity is started and the stored Activity is
 * finished, and the subclass is not called. On an empty or failed response, the subclass's
 * onSuccess(JSONObject) still runs, sometimes with null, before the error toast.
 */
package com.dorvaren.violation.common.http;

import android.app.Activity;
import android.content.Intent;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.view.WinToast;
import com.dorvaren.violation.user.activity.LoginActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 自定义结点回调
 */
public abstract class ResultCallback2 implements Callback.CommonCallback<String> {

    private Activity mContext;

    public ResultCallback2(Activity context) {
        mContext = context;
    }

    @Override
    public void onSuccess(String result) {
        JSONObject jsonObj = null;
        try {
            if (result != null && !result.equals("")) {
                jsonObj = new JSONObject(result);
                // status为2时跳转到登录页
                if (jsonObj.getString("status").equals("2")) {
                    LoadingDialog.dismissProgressDialog();

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    mContext.finish();

                } else {
                    onSuccess(jsonObj);
                }

            } else {
                LoadingDialog.dismissProgressDialog();
                // The cast selects the JSONObject overload, because a bare null would be ambiguous
                // between the two onSuccess methods.
                onSuccess((JSONObject) null);
                WinToast.toast(mContext, R.string.system_reponse_data_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // jsonObj is null here when parsing failed and holds the parsed object otherwise, so a
            // subclass whose own onSuccess threw is invoked a second time with the same data.
            onSuccess(jsonObj);
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(mContext, R.string.system_reponse_data_error);
        }

    }

    public abstract void onSuccess(JSONObject jsonObj);

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingDialog.dismissProgressDialog();
        WinToast.toast(mContext, R.string.system_connect_error);
    }
}
