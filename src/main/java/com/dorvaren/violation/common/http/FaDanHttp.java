/*
 * Client for three ticket endpoints under ServerConfig.BASE_URL. Each call builds a RequestParams
 * for its endpoint URL, collects its arguments into a map and passes both to the inherited post.
 * That post checks connectivity, runs MD5.parsParams over the map and sends the request
 * asynchronously to the callback. registerInstance creates a single instance lazily and publishes
 * it through HttpManager.Infozr.
 */
package com.dorvaren.violation.common.http;

import com.dorvaren.violation.common.config.ServerConfig;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class FaDanHttp extends Http {

    /**
     * volatile ensures other threads see the fully built instance once the double-checked creation
     * publishes it.
     */
    private static volatile FaDanHttp instance;

    private static final Object lock = new Object();

    private static final String HTTP_URL = ServerConfig.BASE_URL;

    private FaDanHttp() {
    }

    /**
     * The unlocked check skips locking after the first creation. The second check inside the lock
     * stops two threads that both saw null from each building an instance. The hand-off to Infozr
     * runs on every call and stores the same object again.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FaDanHttp();
                }
            }
        }
        HttpManager.Infozr.setFaDanHttp(instance);
    }
    /**
     * These paths are appended to HTTP_URL, so BASE_URL must end where these relative paths can
     * follow it directly.
     */
    public static final String METHOD_GET_TICKET_INFO = "index/carserver/getTicketInfo";
    public static final String METHOD_TICKET_CONFIRM = "index/carserver/ticket_confirm";
    public static final String METHOD_TICKET_PAY = "index/carserver/ticket_pay";

    public void ticket_pay(String openid, String unionid, String id, String t, String sign, Callback.CommonCallback callback) {
        RequestParams params = new RequestParams(HTTP_URL + METHOD_TICKET_PAY);
        // Every argument, including the caller's t and sign, goes into the map unchanged. This
        // class computes no signature itself.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("id", id);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);
        post(params, paramsMap, callback);
    }

    /**
     * Sends the same five fields as ticket_pay. Only the endpoint differs.
     */
    public void getTicketInfo(String openid, String unionid, String id, String t, String sign, Callback.CommonCallback callback) {
        RequestParams params = new RequestParams(HTTP_URL + METHOD_GET_TICKET_INFO);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("id", id);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);
        post(params, paramsMap, callback);
    }

    /**
     * Carries the fine details and ticket image plus openid, unionid, t and sign, but no id field,
     * unlike the other two calls.
     */
    public void ticket_confirm(String fineAmount, String fineDate, String fineCode, String prefix, String plateNumber,
                               String fineName, String mobile, String ticketImage, String openid, String unionid, String t, String sign, Callback.CommonCallback callback) {
        RequestParams params = new RequestParams(HTTP_URL + METHOD_TICKET_CONFIRM);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("fineAmount", fineAmount);
        paramsMap.put("fineDate", fineDate);
        paramsMap.put("fineCode", fineCode);
        paramsMap.put("prefix", prefix);
        paramsMap.put("plateNumber", plateNumber);
        paramsMap.put("fineName", fineName);
        paramsMap.put("mobile", mobile);
        paramsMap.put("ticketImage", ticketImage);
        paramsMap.put("openid", openid);
        paramsMap.put("unionid", unionid);
        paramsMap.put("t", t);
        paramsMap.put("sign", sign);
        post(params, paramsMap, callback);
    }

}
