/*
 * Builds POST requests for the car-service membership endpoints in the same way as the user
 * request class: ServerConfig.BASE_URL plus a path constant, a string map of the arguments, and
 * the inherited post with the caller's callback. registerInstance creates the single instance
 * under double-checked locking and registers it with HttpManager.Infozr on every call.
 */
package com.dorvaren.violation.common.http;

import com.dorvaren.violation.common.config.ServerConfig;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 会员
 *
 */
public class VipHttp extends Http {
    /**
     * volatile so that the lock-free outer check never observes a partly built instance.
     */
    private static volatile VipHttp instance = null;
    private static final Object lock = new Object();

    private VipHttp() {
    }

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VipHttp();
                }
            }
        }
        // Runs on every call, outside the lock, registering the same object again.
        HttpManager.Infozr.setVipHttp(instance);
    }

    /**
     * Appended directly to ServerConfig.BASE_URL, like the other path constants.
     */
    public static final String METHOD_AUTOPAY = "index/carserver/autopay";
    public static final String METHOD_VIP_INDEX = "index/carserver/vipIndex"; //车务会员信息
    public static final String METHOD_GET_VIP_COUNT = "index/carserver/getVipCount"; //会员-获取折扣


    /**
     * 续费会员支付
     *
     * @param openid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void autopay(String carid, String nian, String openid, String unionid, String t, String sign, Callback.CommonCallback customHandler) {
        // carid and nian are put ahead of the four shared openid, unionid, t and sign fields.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_AUTOPAY);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("carid", carid);
        putMap.put("nian", nian);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 车务会员信息
     *
     * @param openid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void vipIndex(String openid, String unionid, String t, String sign, Callback.CommonCallback customHandler) {
        // Sends only the shared group, with no membership-specific field.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_VIP_INDEX);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);
        post(params, putMap, customHandler);
    }


    /**
     * 会员-获取折扣
     *
     * @param t
     * @param sign
     * @param customHandler
     */
    public void getVipCount(String t, String sign, Callback.CommonCallback customHandler) {
        // Sends only t and sign, with no openid or unionid, unlike the other two calls in this
        // class.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_GET_VIP_COUNT);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }
}
