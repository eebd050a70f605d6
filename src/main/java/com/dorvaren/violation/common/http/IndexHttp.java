/*
 * Builds and sends form requests to the server's index endpoints, one method per endpoint. Each
 * method joins BASE_URL with its endpoint constant into a RequestParams, copies its string
 * arguments into a fresh HashMap under the key names the server expects, and passes both, with the
 * caller's callback, to the inherited post helper. upload alone sends a multipart file straight
 * through xUtils. Most methods also forward t and sign exactly as given; nothing here computes or
 * checks them, so callers must supply them. The single instance is created and handed to
 * HttpManager.Infozr only by registerInstance.
 */
package com.dorvaren.violation.common.http;

import static com.dorvaren.violation.common.config.ServerConfig.BASE_URL;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Keeps no per-request fields: every call builds its own RequestParams and map, so concurrent
 * requests share no parameter state inside this class.
 */
public class IndexHttp extends Http {
    /**
     * volatile makes the reference written inside the synchronized block visible to threads that
     * read it in the unlocked first check, so they never see a half-built object.
     */
    private static volatile IndexHttp instance;
    /**
     * Private monitor used only for creation, so outside code cannot hold it and block
     * registration.
     */
    private static final Object lock = new Object();

    /**
     * Private, so the only way to create an instance is registerInstance.
     */
    private IndexHttp() {
    }

    /**
     * Can be called repeatedly: the object is built once, but it is passed to HttpManager.Infozr
     * on every call.
     */
    public static void registerInstance() {
        // Fast path: once the instance exists, no lock is taken.
        if (instance == null) {
            synchronized (lock) {
                // Rechecked under the lock because two threads can both pass the outer check; only
                // the first one in creates the object, and the second finds it already set.
                if (instance == null)
                    instance = new IndexHttp();
            }
        }
        // Sits outside both ifs, so it runs even when the instance already existed and registers
        // the same object again.
        HttpManager.Infozr.setIndexHttp(instance);
    }

    //----------------------------------------------------------------------------//
    // 提交换证数据
    public static final String METHOD_SAVE_HUAN_ZHENG = "index/carserver/savehuanzheng";

    /**
     * Sends sixteen keys. camelCase arguments map to underscore keys, e.g. photoZm becomes
     * "photo_zm" and clqzbxdZp becomes "clqzbxd_zp". A null argument is still put into the map
     * under its key; what is sent for it depends on post.
     */
    public void savehuanzheng(String type, String licensenumber, String startdate, String photoZm,
                              String photoFm, String xszZm, String xszFm, String clqzbxdZp, String name,
                              String area, String mobile, String address, String openid, String unionid,
                              String t, String sign, CommonCallback callback) {
        // The endpoint constants have no leading slash, so BASE_URL has to end with one for the
        // path to join correctly; a base ending in "/" gives ".../index/carserver/savehuanzheng".
        RequestParams params = new RequestParams(BASE_URL + METHOD_SAVE_HUAN_ZHENG);
        // HashMap does not keep insertion order, so fields reach post in no fixed order, not in
        // the order they are put here.
        Map<String, String> param = new HashMap<>();
        param.put("type", type);
        param.put("licensenumber", licensenumber);
        param.put("startdate", startdate);
        param.put("photo_zm", photoZm);
        param.put("photo_fm", photoFm);
        param.put("xsz_zm", xszZm);
        param.put("xsz_fm", xszFm);
        param.put("clqzbxd_zp", clqzbxdZp);
        param.put("name", name);
        param.put("area", area);
        param.put("mobile", mobile);
        param.put("address", address);
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        // Returns nothing itself; any result reaches the caller only through callback.
        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 获取换证服务费
    public static final String METHOD_GET_LICENSEFWF = "index/carserver/getLicensefwf";

    /**
     * Needs only openid and unionid plus t and sign; no record id is sent.
     */
    public void getLicensefwf(String openid, String unionid,
                              String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_LICENSEFWF);
        Map<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 获取我的驾驶证列表
    public static final String METHOD_GET_MYLICENSES = "index/carserver/getMyLicenses";

    /**
     * Identifies the user by unionid alone; openid is not sent to this endpoint.
     */
    public void getMyLicenses(String unionid, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_MYLICENSES);
        Map<String, String> param = new HashMap<>();
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 删除驾驶证
    public static final String METHOD_GET_DELETE_LICENSE = "index/carserver/deleteLicense";

    /**
     * id picks the record to remove. It is sent with unionid and no openid.
     */
    public void deleteLicense(String id,String unionid, String t, String sign,
                              CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_DELETE_LICENSE);
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 编辑驾驶证
    public static final String METHOD_GET_EDIT_LICENSE = "index/carserver/editLicense";

    /**
     * Shares its licence fields with addLicense but differs in identity keys: edit sends the
     * record id and no openid, while add sends openid and no id.
     */
    public void editLicense(String id, String type, String licensenumber, String realname,
                            String startdate, String unionid,
                            String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_EDIT_LICENSE);
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("type", type);
        param.put("licensenumber", licensenumber);
        param.put("realname", realname);
        param.put("startdate", startdate);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }
    //----------------------------------------------------------------------------//
    // 添加驾驶证
    public static final String METHOD_GET_ADD_LICENSE = "index/carserver/addLicense";

    /**
     * The id-less counterpart of editLicense: the same type, licensenumber, realname and startdate
     * keys, plus openid.
     */
    public void addLicense(String type, String licensenumber, String realname, String startdate,String openid, String unionid,
                            String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_ADD_LICENSE);
        Map<String, String> param = new HashMap<>();
        param.put("type", type);
        param.put("licensenumber", licensenumber);
        param.put("realname", realname);
        param.put("startdate", startdate);
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }
    //----------------------------------------------------------------------------//
    // 获取驾驶证详情
    public static final String METHOD_GET_LICENSES = "index/carserver/getLicense";

    /**
     * Same four keys as deleteLicense (id, unionid, t, sign); only the endpoint constant decides
     * which action the server takes.
     */
    public void getLicense(String id,String unionid, String t, String sign,
                           CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_LICENSES);
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 生成会员订单
    public static final String METHOD_MEMBER = "index/carserver/member";

    /**
     * Sends only openid and unionid with t and sign; no amount or item field is included.
     */
    public void member(String openid, String unionid, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_MEMBER);
        Map<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 车审服务费
    public static final String METHOD_EXAMINEPAY = "index/carserver/examinepay";

    /**
     * Same key set and argument order as licensepay; only the endpoint differs.
     */
    public void examinepay(String openid, String unionid, String id, String t, String sign,
                           CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_EXAMINEPAY);
        Map<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("id", id);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 提交车审
    public static final String METHOD_EXAMINE = "index/carserver/examine";

    /**
     * Sixteen keys, like savehuanzheng, but built around carid and the plate. plateNumber keeps
     * its camelCase key, while xszZm becomes "xsz_zm" and dwzzjgZp becomes "dwzzjg_zp".
     */
    public void examine(String carid, String cartype, String prefix, String plateNumber,
                        String xszZm, String xszFm, String clqzbxdZp, String dwzzjgZp, String name,
                        String area, String mobile, String address, String openid, String unionid,
                        String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_EXAMINE);
        Map<String, String> param = new HashMap<>();
        param.put("carid", carid);
        param.put("cartype", cartype);
        param.put("prefix", prefix);
        param.put("plateNumber", plateNumber);
        param.put("xsz_zm", xszZm);
        param.put("xsz_fm", xszFm);
        param.put("clqzbxd_zp", clqzbxdZp);
        param.put("dwzzjg_zp", dwzzjgZp);
        param.put("name", name);
        param.put("area", area);
        param.put("mobile", mobile);
        param.put("address", address);
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 车审获取车辆信息
    public static final String METHOD_GET_EXAMINE_DATA = "index/carserver/getExamineData";

    /**
     * carid selects the vehicle, sent with openid and unionid; all response handling is left to
     * callback.
     */
    public void getExamineData(String openid, String unionid, String carid, String t, String sign,
                               CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_EXAMINE_DATA);
        Map<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("carid", carid);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 违章代缴
    public static final String METHOD_PAYDO = "index/carserver/paydo";

    /**
     * Sends thirteen keys: twelve taken from the arguments plus a fixed autoquery.
     */
    public void paydo(String carid, String clbhs, String xszzp, String jszzp,
                      String licenceNumber, String licenceCode, String name, String mobile,
                      String openid, String unionid, String t, String sign,
                      CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_PAYDO);
        Map<String, String> param = new HashMap<>();
        param.put("carid", carid);
        // Hard-coded to "off" on every call; no argument lets the caller change it.
        param.put("autoquery", "off");
        param.put("clbhs", clbhs);
        param.put("xszzp", xszzp);
        param.put("jszzp", jszzp);
        param.put("licenceNumber", licenceNumber);
        param.put("licenceCode", licenceCode);
        param.put("name", name);
        param.put("mobile", mobile);
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 缴费
    public static final String METHOD_LICENSEPAY = "index/carserver/licensepay";

    /**
     * Same keys and argument order as examinepay; only the endpoint constant differs.
     */
    public void licensepay(final String openid, final String unionid, String id, final String t,
                           final String sign, final CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_LICENSEPAY);
        Map<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("id", id);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);

    }

    //----------------------------------------------------------------------------//
    // 上传图片接口
    public static final String METHOD_UPLOAD = "index/carserver/upload2";

    /**
     * Differs from every other method here. The fields go into a multipart body built on
     * RequestParams itself rather than into a map, no t or sign is sent, and the request goes
     * straight to xUtils instead of through the inherited post helper.
     */
    public void upload(String openid, String unionid, final String filePath,
                       CommonCallback callback) {
        final RequestParams params = new RequestParams(BASE_URL + METHOD_UPLOAD);
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("unionid", unionid);
        // Values are in milliseconds: 10000 gives a 10 s read timeout, and 20000 on the next line
        // a 20 s connect timeout.
        params.setReadTimeout(10000);
        params.setConnectTimeout(20000);
        // Multipart is switched on so that the File part is sent as file content in a
        // multipart/form-data body rather than as a plain form field.
        params.setMultipart(true);
        // No existence check is made here; a missing or unreadable file is left to the HTTP layer
        // to report.
        File file = new File(filePath);
        params.addBodyParameter("file", file);
        // Uses the global xUtils HTTP manager directly, so whatever the inherited post adds to
        // other requests is not applied to uploads.
        x.http().post(params, callback);
    }

    //----------------------------------------------------------------------------//
    // 查询违章
    public static final String METHOD_QUERY_WZ = "index/carserver/queryWz";

    /**
     * Takes openid and id but, unlike most carserver calls, sends no unionid.
     */
    public void queryWz(String openid, String id, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_QUERY_WZ);
        Map<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("id", id);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 删除车辆
    public static final String METHOD_DEL_CAR = "index/carserver/del";

    /**
     * Identity is unionid only; id picks the vehicle to remove.
     */
    public void delCar(String unionid, String id, String t, String sign,
                       CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_DEL_CAR);
        Map<String, String> param = new HashMap<>();
        param.put("unionid", unionid);
        param.put("id", id);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 添加与编辑车辆
    public static final String METHOD_ADD_OR_EDIT_CAR = "index/carserver/add";

    /**
     * Add and edit share this endpoint and this fifteen-key set; carid is sent in both cases as
     * whatever the caller passes. registerTime and examineTime become "register_time" and
     * "examine_time".
     */
    public void addOrEditCar(String plateNumber, String prefix, String model, String vin,
                             String engine, String mobile, String violationMsg,
                             String carid, String registerTime, String examineTime, String unionid,
                             String openid, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_ADD_OR_EDIT_CAR);
        Map<String, String> param = new HashMap<>();
        param.put("plateNumber", plateNumber);
        param.put("prefix", prefix);
        param.put("model", model);
        param.put("vin", vin);
        param.put("engine", engine);
        param.put("mobile", mobile);
        param.put("violationMsg", violationMsg);
        // source is fixed to an empty string on every call and is not taken from any argument.
        param.put("source", "");
        param.put("carid", carid);
        param.put("register_time", registerTime);
        param.put("examine_time", examineTime);
        param.put("unionid", unionid);
        param.put("openid", openid);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取车架号长度
    public static final String METHOD_GET_VIN_LEN = "index/carserver/getVinlen";

    /**
     * Looks up by plateNumber alone and sends no user identity.
     */
    public void getVinlen(String plateNumber, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_VIN_LEN);
        Map<String, String> param = new HashMap<>();
        param.put("plateNumber", plateNumber);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取车辆列表
    public static final String METHOD_GET_CAR_LIST = "index/carserver/getcarlist";

    /**
     * Sends openid and unionid with t and sign and nothing else.
     */
    public void getcarlist(String openid, String unionid, String t, String sign,
                           CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_CAR_LIST);
        Map<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 首页排行用户
    public static final String METHOD_GET_INDEX_TOP_USERS = "index/carserver/getIndexTopUsers";

    /**
     * Sends only t and sign with no user field, so the same request is built for every user.
     */
    public void getIndexTopUsers(String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_INDEX_TOP_USERS);
        Map<String, String> param = new HashMap<>();
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 系统设置
    public static final String METHOD_SYSTEM_CONFIG = "index/carserver/systemconfig";

    /**
     * Same two-key shape as getIndexTopUsers; only the endpoint differs.
     */
    public void systemconfig(String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_SYSTEM_CONFIG);
        Map<String, String> param = new HashMap<>();
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取openid
    public static final String METHOD_GET_OPENID = "index/carserver/getOpenid";

    /**
     * The one map-based call without t and sign: only code is sent.
     */
    public void getOpenid(String code, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_OPENID);
        Map<String, String> param = new HashMap<>();
        param.put("code", code);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取验证码
    public static final String METHOD_GET_VCODE = "index/carserver/getVcode";

    /**
     * Sends the mobile number with t and sign and no user identifier.
     */
    public void getVcode(String mobile, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_VCODE);
        Map<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 绑定手机号
    public static final String METHOD_BIND_MOBILE = "index/carserver/bindMobile";

    /**
     * code is sent beside mobile, appid and unionid. It is a plain argument; nothing here takes it
     * from getVcode.
     */
    public void bindMobile(String mobile, String code, String appid, String unionid, String t,
                           String sign,
                           CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_BIND_MOBILE);
        Map<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("code", code);
        param.put("appid", appid);
        param.put("unionid", unionid);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 驾驶证识别
    public static final String METHOD_DRIVER_LICENSE = "index/weizhang_new/driverlicense";

    /**
     * Like the other weizhang_new calls, this identifies the caller by token rather than by openid
     * or unionid.
     */
    public void driverlicense(String realname, String mobile, String licenseimg1, String licenseimg2,
                              String token,
                              String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_DRIVER_LICENSE);
        Map<String, String> param = new HashMap<>();
        param.put("realname", realname);
        param.put("mobile", mobile);
        param.put("licenseimg1", licenseimg1);
        param.put("licenseimg2", licenseimg2);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 违章查询
    public static final String METHOD_QUERY_ORDER = "index/weizhang_new/queryOrder";

    /**
     * carNum and the image arguments go under lowercase keys: "car_num", "licenceimage1" and
     * "licenceimage2".
     */
    public void queryOrder(String carNum, String mobile, String licenceImage1, String licenceImage2,
                           String token,
                           String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_QUERY_ORDER);
        Map<String, String> param = new HashMap<>();
        param.put("car_num", carNum);
        param.put("mobile", mobile);
        param.put("licenceimage1", licenceImage1);
        param.put("licenceimage2", licenceImage2);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 违章列表
    public static final String METHOD_GET_LIST = "index/weizhang_new/getList";

    /**
     * "5".equals(status) tolerates a null status: null passes the check and is then put under
     * "status". For example, status "5" leaves five keys in the map and status "2" gives six.
     */
    public void getList(String status, String currentPage, String perPage, String token, String t,
                        String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_LIST);
        Map<String, String> param = new HashMap<>();
        // 状态为 "5" 时不按状态筛选
        if (!"5".equals(status))
            param.put("status", status);
        // Paging values arrive as strings and are sent as given; nothing here checks that they are
        // numeric or positive.
        param.put("current_page", currentPage);
        param.put("per_page", perPage);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取我的违章列表
    public static final String METHOD_GET_MY_WEIZHANG_LIST = "index/weizhang_new/getMyWeizhangList";

    /**
     * Uses "-1" rather than getList's "5" as the value that drops the status filter.
     */
    public void getMyWeizhangList(String status, String token, String t, String sign,
                                  CommonCallback callback) {
        final RequestParams params = new RequestParams(BASE_URL + METHOD_GET_MY_WEIZHANG_LIST);
        Map<String, String> param = new HashMap<>();
        // Calls equals on status, so status must not be null here, unlike in getList.
        if (!status.equals("-1"))
            param.put("status", status);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 添加违章代缴
    public static final String METHOD_WEIZHANG_ADD = "index/weizhang_new/add";

    /**
     * Sends eleven keys with camelCase arguments turned into lowercase keys, e.g. weizhangId
     * becomes "weizhangid" and driverNum becomes "driver_num".
     */
    public void subVioiation(String carNum, String licenceImage, String driverImage, String name,
                             String mobile,
                             String weizhangId, String driverNum, String fileNum, String token,
                             String t, String sign, CommonCallback callback) {
        final RequestParams params = new RequestParams(BASE_URL + METHOD_WEIZHANG_ADD);
        Map<String, String> param = new HashMap<>();
        param.put("car_num", carNum);
        param.put("licenceimage", licenceImage);
        param.put("driverimage", driverImage);
        param.put("name", name);
        param.put("mobile", mobile);
        param.put("weizhangid", weizhangId);
        param.put("driver_num", driverNum);
        param.put("file_num", fileNum);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 微信支付请求获取sign
    public static final String METHOD_PAY_NEW = "index/Wechat/pay_new";

    /**
     * orderNo becomes "order_no"; paytype and appid are passed through as given, alongside token.
     */
    public void pay_new(String orderNo, String paytype, String appid, String token, String t,
                        String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_PAY_NEW);
        Map<String, String> param = new HashMap<>();
        param.put("order_no", orderNo);
        param.put("paytype", paytype);
        param.put("appid", appid);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 会员支付请求参数
    public static final String METHOD_VIPPUT = "index/Wechat/vipput";

    /**
     * Sends openid together with token, unlike pay_new, which sends only token.
     */
    public void vipput(String cishu, String openid, String paytype, String appid, String token,
                       String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_VIPPUT);
        Map<String, String> param = new HashMap<>();
        param.put("cishu", cishu);
        param.put("openid", openid);
        param.put("paytype", paytype);
        param.put("appid", appid);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 会员微信支付请求获取sign
    public static final String METHOD_VIPPAY_NEW = "index/Wechat/vippay_new";

    /**
     * Same key set as vipput, except that "year" replaces "cishu".
     */
    public void vippay_new(String year, String openid, String paytype, String appid, String token,
                           String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_VIPPAY_NEW);
        Map<String, String> param = new HashMap<>();
        param.put("year", year);
        param.put("openid", openid);
        param.put("paytype", paytype);
        param.put("appid", appid);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }
    //----------------------------------------------------------------------------//
    // 获取个人信息
    public static final String METHOD_GET_MEMBERINFO = "index/user/getMemberinfo";
    /**
     * Identity is token alone, sent with t and sign.
     */
    public void getMemberinfo(String token, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_MEMBERINFO);
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取我的驾驶证查询列表
    public static final String METHOD_GET_MY_LICENSE_SEARCH_LIST = "index/weizhang_new/getMyLicenseSearchList";
    /**
     * Shares the "-1" rule of getMyWeizhangList, including the need for a non-null status.
     */
    public void getMyLicenseSearchList(String status, String token, String t, String sign, CommonCallback callback) {
        final RequestParams params = new RequestParams(BASE_URL + METHOD_GET_MY_LICENSE_SEARCH_LIST);
        Map<String, String> param = new HashMap<>();
        if (!status.equals("-1"))
            param.put("status", status);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 团油用户登录
    public static final String METHOD_TUAN_YOU_LOGIN = "index/api/tuanyouLogin";

    /**
     * phone and password go into the map like any other field. The three gas-related calls after
     * this one also identify the user by phone rather than by token.
     */
    public void tuanyouLogin(String phone, String password, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_TUAN_YOU_LOGIN);
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("password", password);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 加油站列表
    public static final String METHOD_GAS_LIST = "index/api/gasListV2";

    /**
     * Coordinates and page size are strings, so their formatting is up to the caller and they are
     * sent unchanged.
     */
    public void gasListV2(String lat, String lng, String pageSize, String phone, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GAS_LIST);
        Map<String, String> param = new HashMap<>();
        param.put("lat", lat);
        param.put("lng", lng);
        param.put("pageSize", pageSize);
        param.put("phone", phone);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 加油站详情
    public static final String METHOD_GET_GAS_DETAIL = "index/api/getGasDetail";

    /**
     * gasId picks the station; phone is sent with it, as in gasListV2.
     */
    public void getGasDetail(String gasId, String phone, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_GAS_DETAIL);
        Map<String, String> param = new HashMap<>();
        param.put("gasId", gasId);
        param.put("phone", phone);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取 secret code
    public static final String METHOD_GET_SECRET_CODE = "index/api/getSecretCode";

    /**
     * Sends only phone, with t and sign.
     */
    public void getSecretCode(String phone, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_SECRET_CODE);
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("t", t);
        param.put("sign", sign);

        post(params, param, callback);
    }

    //----------------------------------------------------------------------------//
    // 获取违章详情
    public static final String METHOD_GET_WEIZHANG_DETAIL = "index/weizhang_new/getMyWeizhangDetail";
    /**
     * id selects the record; identity is token, as in the other weizhang_new calls.
     */
    public void getMyWeizhangDetail(String id, String token, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_GET_WEIZHANG_DETAIL);
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("token", token);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }
    //----------------------------------------------------------------------------//
    // 校验违章订单
    public static final String METHOD_CHECK_WZ_ORDER = "index/carserver/checkWzOrder";
    /**
     * Takes carid and clbhs like paydo, but sends only openid for identity and no autoquery.
     */
    public void checkWzOrder(String carid, String clbhs, String openid, String t, String sign, CommonCallback callback) {
        RequestParams params = new RequestParams(BASE_URL + METHOD_CHECK_WZ_ORDER);
        Map<String, String> param = new HashMap<>();
        param.put("carid", carid);
        param.put("clbhs", clbhs);
        param.put("openid", openid);
        param.put("t", t);
        param.put("sign", sign);
        post(params, param, callback);
    }
}
