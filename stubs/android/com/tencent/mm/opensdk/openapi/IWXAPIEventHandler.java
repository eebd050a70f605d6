// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which only talks to the WeChat app;
// no machine here has it. See openapi/WXAPIFactory for how requests are answered.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
