/*
 * Base for the endpoint clients. It wraps xUtils requests with a connectivity check and runs the
 * parameter map through MD5.parsParams before sending. The async post and get return early when
 * offline: they close the loading dialog, show the http_exception toast, and never call the
 * callback. postSync blocks the calling thread and returns the response body.
 */
package com.dorvaren.violation.common.http;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.dialog.LoadingDialog;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.common.utils.NetWorkUtils;
import com.dorvaren.violation.common.view.WinToast;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Http {
    public void post(RequestParams params, Map<String, String> paramsMap, Callback.CommonCallback callback) {
        // When offline the callback is never invoked, so the shared loading dialog is closed here
        // rather than by the caller's callback.
        if (!NetWorkUtils.isConnect(DorvarenContext.getInstance().getmContext())){
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(DorvarenContext.getInstance().getmContext(), R.string.http_exception);
            return;}
        // A null map skips parsParams, which lets the two-argument overload send params as they
        // are.
        if (paramsMap != null){
            MD5.parsParams(paramsMap,params);
        }
        x.http().post(params, callback);
    }

    public void post(RequestParams params, Callback.CommonCallback callback) {
        post(params, null, callback);
    }

    public void get(RequestParams params, Map<String, String> paramsMap, Callback.CommonCallback callback) {
        if (!NetWorkUtils.isConnect(DorvarenContext.getInstance().getmContext())){
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(DorvarenContext.getInstance().getmContext(), R.string.http_exception);
            return;}
        MD5.parsParams(paramsMap,params);
        x.http().get(params, callback);
    }

    /**
     * Has no connectivity check. An empty string is returned both for a failed request and for an
     * empty body, so callers cannot tell the two apart.
     */
    public String postSync(RequestParams params, Map<String, String> paramsMap) {
        if (paramsMap != null){
            MD5.parsParams(paramsMap,params);
        }
        try {
            return x.http().postSync(params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }
}
