// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which only talks to the WeChat app;
// no machine here has it. It answers as WeChat would: a sign-in request as if the user agreed,
// a pay request as not paid (the user backed out), unless a test sets TEST_ONLY_PAY_SUCCEEDS.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.UUID;

public class WXAPIFactory {

    /**
     * Only test code may set this: when true, a pay request is answered ERR_OK (paid) instead of
     * ERR_USER_CANCEL. The app never sets it.
     */
    public static boolean TEST_ONLY_PAY_SUCCEEDS = false;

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
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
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
