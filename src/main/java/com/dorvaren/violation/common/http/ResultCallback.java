/*
 * Adapts an xUtils string callback into a JSON one. onSuccess(String) parses a non-empty body and
 * passes the JSONObject to the subclass's onSuccess(JSONObject). A null, empty or unparsable body,
 * or a transport error, dismisses the shared LoadingDialog and shows an error toast through the
 * stored Activity. Cancellation and completion are ignored.
 */
package com.dorvaren.violation.common.http;

import android.app.Activity;

import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.view.WinToast;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 自定义结点回调
 */
public abstract class ResultCallback implements Callback.CommonCallback<String> {

    private Activity mContext;

    public ResultCallback(Activity context) {
        mContext = context;
    }

    @Override
    public void onSuccess(String result) {
        try {
            // Both null and "" count as no data, and either one skips parsing.
            if (result != null && !result.equals("")) {
                JSONObject jsonObj = new JSONObject(result);
                onSuccess(jsonObj);
            } else {
                LoadingDialog.dismissProgressDialog();
                if (mContext != null) {
                    WinToast
                            .toast(mContext, R.string.system_reponse_data_error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.dismissProgressDialog();
            if (mContext != null) {
                WinToast.toast(mContext, R.string.system_reponse_data_error);
            }
        }

    }

    public abstract void onSuccess(JSONObject jsonObj);

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingDialog.dismissProgressDialog();

        // A null Activity only suppresses the toast; the dialog is still dismissed first.
        if (mContext != null) {
            WinToast.toast(mContext, R.string.system_connect_error);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

}
