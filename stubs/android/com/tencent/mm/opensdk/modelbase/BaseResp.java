// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which only talks to the WeChat app;
// no machine here has it. See openapi/WXAPIFactory for how requests are answered.
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer to a request, handed to IWXAPIEventHandler.onResp.
 */
public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
