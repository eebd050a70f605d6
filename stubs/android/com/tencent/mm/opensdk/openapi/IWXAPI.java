// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which only talks to the WeChat app;
// no machine here has it. See openapi/WXAPIFactory for how requests are answered.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /**
     * Rebuilds WeChat's answer carried by intent and passes it to handler.onResp; false when the
     * intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
