// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which only talks to the WeChat app;
// no machine here has it. See openapi/WXAPIFactory for how requests are answered.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Sign-in with WeChat: Req asks the user to authorise, Resp carries the authorisation code.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
