// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which only talks to the WeChat app;
// no machine here has it. It answers as WeChat would: a sign-in request as if the device's WeChat
// user (USER_ID, USER_NICKNAME) agreed, a pay request as not paid (the user backed out), unless a
// test sets TEST_ONLY_PAY_SUCCEEDS.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WXAPIFactory {

    /**
     * Only test code may set this: when true, a pay request is answered ERR_OK (paid) instead of
     * ERR_USER_CANCEL. The app never sets it.
     */
    public static boolean TEST_ONLY_PAY_SUCCEEDS = false;

    /**
     * The WeChat user signed in on this device: the same openid for every sign-in. A test may set
     * another to play a second user.
     */
    public static String USER_ID = "wx_device_user";
    public static String USER_NICKNAME = "微信车主";

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final int TYPE_SENDAUTH = 1;
    private static final int TYPE_PAY_BY_WX = 5;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        /**
         * No WeChat app to register with: always accepted.
         */
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * Starts the app's wxapi activity with WeChat's answer, as WeChat does when it returns.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            String activity;
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                activity = ".wxapi.WXEntryActivity";
                intent.putExtra(EXTRA_TYPE, TYPE_SENDAUTH);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                // a fresh code each time, which WeChat's code exchange (the backend stand-in's
                // getOpenid) turns into the user's identity: "<random>.<base64url(id \n nickname)>"
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", "") + "." + Base64.encodeToString(
                        (USER_ID + "\n" + USER_NICKNAME).getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                activity = ".wxapi.WXPayEntryActivity";
                intent.putExtra(EXTRA_TYPE, TYPE_PAY_BY_WX);
                intent.putExtra(EXTRA_ERR_CODE, TEST_ONLY_PAY_SUCCEEDS
                        ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                return false;
            }
            intent.setClassName(context.getPackageName(), context.getPackageName() + activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == TYPE_SENDAUTH) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                authResp.state = intent.getStringExtra(EXTRA_STATE);
                resp = authResp;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
