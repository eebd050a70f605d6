/*
 * Builds POST requests for the car-service user endpoints. Each method joins ServerConfig.BASE_URL
 * with one of the path constants below, copies its arguments into a string map under fixed keys,
 * and passes the request, the map and the caller's callback to the inherited post. The constructor
 * is private, so the only instance is the one registerInstance creates and hands to
 * HttpManager.Infozr. Most order and account calls send openid, unionid, t and sign, while login,
 * logout and connect send credentials or a token plus fixed appType and coordinatesType values.
 */
package com.dorvaren.violation.common.http;

import android.text.TextUtils;

import com.dorvaren.violation.common.config.ServerConfig;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 车务人员
 *
 */
public class UserHttp extends Http {
    /**
     * volatile so that the unsynchronized outer null check in registerInstance sees a fully
     * constructed object once another thread has published it.
     */
    private static volatile UserHttp instance = null;
    /**
     * Private monitor for the double-checked creation, used only by registerInstance.
     */
    private static final Object lock = new Object();

    private UserHttp() {
    }

    /**
     * Can be called more than once: the object is created on the first call only, but every call
     * registers that same object with HttpManager.Infozr again.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                // The second check inside the lock stops two threads that both passed the outer
                // check from each creating an instance.
                if (instance == null) {
                    instance = new UserHttp();
                }
            }
        }
        HttpManager.Infozr.setUserHttp(instance);
    }


    /**
     * Each constant is appended directly to ServerConfig.BASE_URL with no separator added in
     * between; the index/carserver paths and the .htm paths share the same base.
     */
    public static final String METHOD_UPDATE_USERINFO = "index/carserver/updateUserinfo"; //编辑资料
    public static final String METHOD_GET_USERINFO = "index/carserver/getUserinfo"; //获得用户信息

    public static final String METHOD_LOGIN = "login.htm"; //登录
    public static final String METHOD_LOGOUT = "logout.htm"; //退出登录
    public static final String METHOD_CONNECT = "connect.htm"; //检查是否登录
    public static final String METHOD_CHECK_UPDATE_VERSION = "checkUpdateVersion.htm"; //获取最新版本信息

    public static final String METHOD_PAYDO2 = "index/carserver/paydo2"; //车务支付提交
    public static final String METHOD_ORDER_LIST = "index/carserver/orderlist"; //业务订单列表
    public static final String METHOD_TICKET_ORDER_LIST = "index/carserver/ticketOrderlist"; //交票订单列表
    public static final String METHOD_TICKET_PAY = "index/carserver/ticket_pay"; //交票支付提交
    public static final String METHOD_EXAMINE_ORDER_LIST = "index/carserver/examineOrderlist"; //验证订单列表
    public static final String METHOD_EXAMINE_PAY = "index/carserver/examinepay"; //验证支付提交
    public static final String METHOD_INSURE_LIST = "index/carserver/insurelist"; //投保订单列表
    public static final String METHOD_INSURE = "index/carserver/insure"; //投保/订单添加
    public static final String METHOD_LICENSE_AJAXORDERLIST = "index/carserver/license_ajaxorderlist"; //上牌/年检订单列表
    public static final String METHOD_LICENSE_PAY = "index/carserver/licensepay"; //上牌/年检支付提交


    /**
     * 上牌/年检订单列表
     *
     * @param openid
     * @param unionid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void license_ajaxorderlist(String type, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Like every request method here, this builds fresh RequestParams and a fresh HashMap on
        // each call, so no request state is shared between calls.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_LICENSE_AJAXORDERLIST);

        // A HashMap accepts null values, so a null argument is still put under its key rather than
        // being dropped here.
        Map<String, String> putMap = new HashMap<>();
        putMap.put("type", type);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 上牌/年检支付提交
     *
     * @param id       订单id
     * @param openid
     * @param unionid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void licensepay(String id, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Differs from the license order list call only in its path and in sending the order id
        // under "id" instead of "type".
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_LICENSE_PAY);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("id", id);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 投保/订单添加
     *
     * @param prefix
     * @param plateNumber
     * @param name
     * @param mobile
     * @param photo_zm
     * @param photo_fm
     * @param openid
     * @param unionid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void insure(String prefix, String plateNumber, String name, String mobile, String photo_zm, String photo_fm, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // The widest order call, with six form fields ahead of the shared group; the two photo
        // values are put as strings in the same map as every other value.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_INSURE);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("prefix", prefix);
        putMap.put("plateNumber", plateNumber);
        putMap.put("name", name);
        putMap.put("mobile", mobile);
        putMap.put("photo_zm", photo_zm);
        putMap.put("photo_fm", photo_fm);

        // The openid, unionid, t and sign group, sent in this same form by most methods in this
        // class.
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 投保订单列表
     *
     * @param openid
     * @param unionid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void insurelist(String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Sends only the shared group and no order-specific field, like getUserinfo.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_INSURE_LIST);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 验证支付提交
     *
     * @param id       订单id
     * @param openid
     * @param unionid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void examinepay(String id, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Same key set as licensepay and ticket_pay: the order id plus the shared group; only the
        // path differs.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_EXAMINE_PAY);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("id", id);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 验证订单列表
     *
     * @param type
     * @param openid
     * @param unionid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void examineOrderlist(String type, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Same key set as the other list calls that take a type: "type" plus the shared group.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_EXAMINE_ORDER_LIST);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("type", type);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 交票支付提交
     */
    public void ticket_pay(String id, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Id-plus-shared-group layout, posted to the ticket payment path.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_TICKET_PAY);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("id", id);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }

    /**
     * 交票订单列表
     *
     * @param type
     * @param openid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void ticketOrderlist(String type, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Keys match examineOrderlist exactly; only the path constant changes.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_TICKET_ORDER_LIST);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("type", type);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 业务订单列表
     *
     * @param tp
     * @param openid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void orderlist(String tp, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Business order list, built on the same type-plus-shared-group layout.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_ORDER_LIST);

        Map<String, String> putMap = new HashMap<>();
        // The argument is named tp but is sent under the "type" key, matching the other list
        // calls.
        putMap.put("type", tp);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 车务支付
     *
     * @param id  业务订单ID
     * @param openid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void paydo2(String id, String openid, String unionid, String t, String sign, org.xutils.common.Callback.CommonCallback customHandler) {
        // Business order payment, using the same id-plus-shared-group layout as the other payment
        // calls.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_PAYDO2);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("id", id);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }

    /**
     * 编辑资料
     *
     * @param headerimg 头像
     * @param name      姓名
     * @param nikename  昵称
     * @param mobile    绑定手机号
     * @param addrStreet    地址
     * @param openid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void updateUserinfo(String headerimg, String name, String nikename, String mobile, String addrStreet, String openid, String unionid, String t, String sign, Callback.CommonCallback customHandler) {
        // All five profile fields are put on every call; unlike the token in checkUpdateVersion,
        // none of them is skipped when empty.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_UPDATE_USERINFO);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("headerimg", headerimg);
        putMap.put("name", name);
        putMap.put("nikename", nikename);
        putMap.put("mobile", mobile);
        putMap.put("addrStreet", addrStreet);
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 获取用户信息
     *
     * @param openid
     * @param t
     * @param sign
     * @param customHandler
     */
    public void getUserinfo(String openid, String unionid, String t, String sign, Callback.CommonCallback customHandler) {
        // Sends no user-supplied field beyond the shared group.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_GET_USERINFO);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("openid", openid);
        putMap.put("unionid", unionid);
        putMap.put("t", t);
        putMap.put("sign", sign);

        post(params, putMap, customHandler);
    }


    /**
     * 登录
     *
     * @param username
     * @param password 密码
     * @param appVersion   应用版本
     * @param longitude
     * @param latitude
     * @param customHandler
     */
    public void login(String username, String password, String appVersion, String longitude, String latitude, Callback.CommonCallback<String> customHandler) {
        // The only method here whose callback parameter is typed CommonCallback<String>; the
        // others take the raw type.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_LOGIN);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("username", username);
        putMap.put("password", password);
        putMap.put("appVersion", appVersion);
        putMap.put("longitude", longitude);
        putMap.put("latitude", latitude);
        // appType and coordinatesType are fixed literals, and login, logout and connect all send
        // the same pair.
        putMap.put("appType", "0");
        putMap.put("coordinatesType", "1");

        post(params, putMap, customHandler);
    }


    /**
     * 退出登陆
     *
     * @param token
     * @param longitude
     * @param latitude
     * @param customHandler
     */
    public void logout(String token, String version, String longitude, String latitude, Callback.CommonCallback customHandler) {
        // Sends a token in place of the openid/unionid/t/sign group used by the order calls.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_LOGOUT);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("token", token);
        // The version argument is sent under the "appVersion" key, the same key login uses.
        putMap.put("appVersion", version);
        putMap.put("longitude", longitude);
        putMap.put("latitude", latitude);
        putMap.put("appType", "0");
        putMap.put("coordinatesType", "1");

        post(params, putMap, customHandler);
    }

    /**
     * 判断登录是否失效
     *
     * @param token
     * @param longitude
     * @param latitude
     * @param customHandler
     */
    public void connect(String token, String version, String longitude, String latitude, Callback.CommonCallback customHandler) {
        // Same keys and fixed values as logout; only the path differs.
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_CONNECT);

        Map<String, String> putMap = new HashMap<>();
        putMap.put("token", token);
        putMap.put("appVersion", version);
        putMap.put("longitude", longitude);
        putMap.put("latitude", latitude);
        putMap.put("appType", "0");
        putMap.put("coordinatesType", "1");

        post(params, putMap, customHandler);
    }


    /**
     * Unlike login, logout and connect, appType comes from the caller here instead of being fixed.
     */
    public void checkUpdateVersion(String token, String versionCode, String appType, Callback.CommonCallback customHandler) {
        RequestParams params = new RequestParams(ServerConfig.BASE_URL + METHOD_CHECK_UPDATE_VERSION);

        Map<String, String> paramsMap = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so either case leaves the "token" key
        // out of the map entirely, while versionCode and appType are always put.
        if (!TextUtils.isEmpty(token)) {
            paramsMap.put("token", token);
        }

        paramsMap.put("versionCode", versionCode);
        paramsMap.put("appType", appType);

        post(params, paramsMap, customHandler);
    }
}
