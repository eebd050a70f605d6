// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which only talks to the WeChat app;
// no machine here has it. See openapi/WXAPIFactory for how requests are answered.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request sent to WeChat with IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
