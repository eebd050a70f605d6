// Stands in for the backend's API: one handler per path the app calls (the index/... paths of
// IndexHttp, UserHttp, VipHttp and FaDanHttp and the *.htm paths of UserHttp), answering from what
// earlier calls stored in Store, plus the handling of WeChat Pay's notify call (see StubServer).
// Signed paths need sign == lowercase hex md5(t). Errors: code "-1" with msg/message/errorMsg.
// Order-list tabs (type, the layouts' state tags): "1" 待支付 unpaid, "2" 处理中 paid, "3" 已完成 and
// "4" 已退款 (no order gets there: nothing completes or refunds here), anything else all. Manual
// queries (queryOrder, driverlicense) show "1" 查询中 on the first list/detail request and are
// answered from data.json on the next one. queryWz: ismodify "1" when vin/engine disagree with
// data.json, code "217" for a plate whose data gives only counts (local/other), "-2" once a car
// without VIP has seen its wz_free_queries details of the day.
package com.dorvaren.stub.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

class Api {
    interface Handler {
        Map<String, Object> handle(StubServer.Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> unsigned = new HashSet<>();
    private final Map<String, String> vcodes = new HashMap<>();
    private final Map<String, Map<String, String>> prepays = new HashMap<>();
    private final Random random = new Random();
    private final Store s;
    private final SmsGateway sms;
    volatile String lastNo;

    Api(Store store, SmsGateway smsGateway) {
        s = store;
        sms = smsGateway;
        String c = "index/carserver/", w = "index/weizhang_new/", x = "index/Wechat/", g = "index/api/";

        // ---- users ----
        on(c + "getOpenid", false, r -> {
            // WeChat's code exchange: the code carries the WeChat user ("<random>.<base64url(id \n nickname)>")
            String[] wx;
            try {
                wx = new String(Base64.getUrlDecoder().decode(r.g("code").split("\\.")[1]), StandardCharsets.UTF_8).split("\n", 2);
            } catch (RuntimeException e) {
                throw new Fail("登录失败");
            }
            // WeChat's real code exchange asks WeChat's server for the openid and unionid. Here
            // both are derived from the md5 of the decoded id, so one device user always maps to
            // the same row.
            String h = Store.md5("wx" + wx[0]), openid = "o" + h.substring(0, 27);
            Map<String, String> u = s.find("user", "openid", openid);
            if (u == null) {
                u = s.insert("user", "openid", openid, "unionid", "u" + h.substring(5),
                        "mobile", "", "nikename", wx.length > 1 ? wx[1] : "", "name", "", "headerimg", "", "addrStreet", "",
                        "_contact", "", "_vip", "0", "surplus_count", "0", "used_count", "0");
            }
            if (u.get("token") == null || u.get("token").isEmpty()) {
                u.put("token", Store.md5("token" + u.get("openid") + s.next()));
            }
            return ok("data", map("openId", u.get("openid"), "unionId", u.get("unionid"), "token", u.get("token"),
                    "mobile", u.get("mobile"), "openid", u.get("openid"), "unionid", u.get("unionid")));
        });
        on(c + "getUserinfo", true, r -> {
            Map<String, String> u = user(r);
            String mobile = u.get("_contact").isEmpty() ? u.get("mobile") : u.get("_contact");
            return ok("user", map("headerimg", u.get("headerimg"), "nikename", u.get("nikename"), "name", u.get("name"),
                    "mobile", mobile, "addrStreet", u.get("addrStreet")));
        });
        on(c + "updateUserinfo", true, r -> {
            Map<String, String> u = user(r);
            for (String k : new String[]{"headerimg", "name", "nikename", "addrStreet"}) {
                u.put(k, r.g(k));
            }
            u.put("_contact", r.g("mobile"));
            Map<String, Object> m = ok();
            m.put("code", "1");
            m.put("msg", "保存成功");
            return m;
        });
        on("index/user/getMemberinfo", true, r -> {
            Map<String, String> u = user(r);
            long expire = (long) Store.num(u.get("_vip"));
            if (!"1".equals(s.set("system_run_type"))) { // system mode: a car's VIP makes its owner a member too
                for (Map<String, String> car : s.list("car", "_uid", u.get("id"))) {
                    expire = Math.max(expire, (long) Store.num(car.get("_vip")));
                }
            }
            return ok("data", map("isMember", expire > Store.now() ? "1" : "0", "mobile", u.get("mobile"), "surplus_count",
                    u.get("surplus_count"), "used_count", u.get("used_count"), "nikename", u.get("nikename"),
                    "headerimg", u.get("headerimg"), "vip_expire", String.valueOf(expire)));
        });
        on(c + "getVcode", true, r -> {
            String mobile = r.g("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail("手机号格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            vcodes.put(mobile, code);
            sms.send(mobile, code, s.set("sms_text").replace("{code}", code));
            return ok("msg", "短信发送成功");
        });
        on(c + "bindMobile", true, r -> {
            Map<String, String> u = user(r);
            String mobile = r.g("mobile");
            if (r.g("code").isEmpty() || !r.g("code").equals(vcodes.get(mobile))) {
                throw new Fail("验证码错误");
            }
            Map<String, String> other = s.find("user", "mobile", mobile);
            if (other != null && other != u) {
                throw new Fail("该手机号已绑定其他账号");
            }
            vcodes.remove(mobile);
            u.put("mobile", mobile);
            return ok("msg", "绑定成功");
        });
        on(c + "member", true, r -> {
            Map<String, String> u = user(r);
            String id = u.get("id");
            return ok("order", map("ticnum", count(id, "fk"), "insnum", count(id, "bx"), "exanum", count(id, "nj"),
                            "vionum", String.valueOf(Integer.parseInt(count(id, "wz")) + Integer.parseInt(count(id, "aw"))),
                            "licensenum", count(id, "bhz")),
                    "user", map("nikename", u.get("nikename"), "headerimg", u.get("headerimg")),
                    "cars", cars(u));
        });
        on("login.htm", false, r -> {
            Map<String, String> u = s.find("user", "mobile", r.g("username"));
            if (u == null || r.g("password").isEmpty() || !r.g("password").equals(vcodes.remove(r.g("username")))) {
                throw new Fail("手机号或验证码错误");
            }
            u.put("token", Store.md5("token" + u.get("openid") + s.next()));
            return ok("token", u.get("token"), "openid", u.get("openid"), "unionid", u.get("unionid"));
        });
        on("logout.htm", false, r -> {
            user(r).put("token", "");
            return ok("msg", "已退出");
        });
        on("connect.htm", false, r -> {
            Map<String, String> u = r.g("token").isEmpty() ? null : s.find("user", "token", r.g("token"));
            if (u == null) {
                return map("code", "2", "status", "2", "msg", "登录已失效");
            }
            return ok();
        });
        on("checkUpdateVersion.htm", false, r -> {
            int latest = (int) Store.num(s.set("latest_version"));
            if (Store.num(r.g("versionCode")) >= latest) {
                return map("code", "0");
            }
            return map("code", "1", "versionCode", String.valueOf(latest), "msg", s.set("update_msg"),
                    "url", abs(r, s.set("update_url")));
        });

        // ---- cars and violations (system mode) ----
        on(c + "getcarlist", true, r -> ok("cars", cars(user(r))));
        on(c + "add", true, r -> {
            Map<String, String> u = user(r);
            Map<String, String> car;
            if (r.g("carid").isEmpty() || "0".equals(r.g("carid"))) {
                if (s.find("car", "_uid", u.get("id"), "prefix", r.g("prefix"), "plateNumber", r.g("plateNumber").toUpperCase()) != null) {
                    throw new Fail("该车辆已添加");
                }
                car = s.insert("car", "_uid", u.get("id"), "openid", u.get("openid"), "create_time", String.valueOf(Store.now()),
                        "_vip", "0", "register_time", "", "examine_time", "");
            } else {
                car = car(u, r.g("carid"));
            }
            for (String k : new String[]{"prefix", "model", "vin", "engine", "mobile", "violationMsg", "source"}) {
                car.put(k, r.g(k).toUpperCase());
            }
            car.put("plateNumber", r.g("plateNumber").toUpperCase());
            for (String k : new String[]{"register_time", "examine_time"}) {
                if (r.p.containsKey(k)) {
                    long t = Store.day(r.g(k));
                    car.put(k, t > 0 ? String.valueOf(t) : "");
                }
            }
            refresh(car);
            return ok("msg", "保存成功");
        });
        on(c + "del", true, r -> {
            Map<String, String> u = user(r);
            s.table("car").remove(car(u, r.g("id")));
            return ok("msg", "删除成功");
        });
        on(c + "getVinlen", true, r -> {
            String plate = r.g("plateNumber");
            String len = s.data.vinlen.get(plate.length() >= 2 ? plate.substring(0, 2) : plate);
            if (len == null) {
                len = s.data.vinlen.get(plate.isEmpty() ? "" : plate.substring(0, 1));
            }
            return ok("vinlen", len != null ? len : s.data.vinlen.get("default"));
        });
        on(c + "queryWz", true, r -> {
            Map<String, String> car = car(user(r), r.g("id"));
            refresh(car);
            if ("0".equals(car.get("isdetail"))) {
                return ok("ismodify", "1", "msg", car.get("msg"), "data", "");
            }
            Store.Plate p = s.plate(car.get("prefix") + car.get("plateNumber"));
            if (p != null && p.local != null) {
                return map("code", "217", "msg", "", "illegalnum", String.valueOf(p.local + p.other),
                        "localnum", String.valueOf(p.local), "othernum", String.valueOf(p.other));
            }
            // a car without VIP sees the details wz_free_queries times a day
            String today = Store.fmt(Store.now(), "yyyy-MM-dd");
            int used = today.equals(car.get("_qday")) ? (int) Store.num(car.get("_queries")) : 0;
            if (!vip(car) && used >= (int) Store.num(s.set("wz_free_queries"))) {
                return map("code", "-2", "msg", "非VIP车辆每天可免费查看" + s.set("wz_free_queries") + "次违章详情，开通VIP后不限次数");
            }
            car.put("_qday", today);
            car.put("_queries", String.valueOf(used + 1));
            List<Object> list = new ArrayList<>();
            for (Map<String, String> v : p != null ? p.records : Collections.<Map<String, String>>emptyList()) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(v);
                m.put("serviceCharge", s.set("wz_service_charge"));
                list.add(m);
            }
            return ok("ismodify", "0", "data", list);
        });
        on(c + "checkWzOrder", true, r -> {
            Map<String, String> car = car(user(r), r.g("carid"));
            List<Map<String, String>> picked = pick(car, r.g("clbhs"));
            double fine = sum(picked, "wzfk"), fee = picked.size() * fee(car);
            return ok("cars", map("prefix", car.get("prefix"), "plateNumber", car.get("plateNumber"), "fkje", Store.money(fine),
                    "fwf", Store.money(fee), "heji", Store.money(fine + fee), "detail", picked));
        });
        on(c + "paydo", true, r -> {
            Map<String, String> u = user(r);
            Map<String, String> car = car(u, r.g("carid"));
            List<Map<String, String>> picked = pick(car, r.g("clbhs"));
            List<String> ids = ids(r.g("clbhs"));
            for (Map<String, String> o : s.list("order", "_uid", u.get("id"), "_kind", "wz", "_carid", car.get("id"))) {
                List<String> had = ids(o.get("clbh"));
                if (paid(o) && !Collections.disjoint(had, ids)) {
                    return map("code", "201", "msg", "所选违章已在办理中，请在订单中查看");
                }
                if (!paid(o) && new HashSet<>(had).equals(new HashSet<>(ids))) {
                    return pay(o, "200", "您已提交过这些违章的订单，请完成支付");
                }
            }
            double fine = sum(picked, "wzfk"), fee = picked.size() * fee(car);
            Map<String, String> o = order(u, "wz", fine + fee, "_carid", car.get("id"), "prefix", car.get("prefix"),
                    "plateNumber", car.get("plateNumber"), "mobile", r.g("mobile"), "name", r.g("name"), "status", "待支付",
                    "addTime", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"), "createtime", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"),
                    "sumNum", String.valueOf(picked.size()), "sumFine", Store.money(fine), "sumServerFee", Store.money(fee),
                    "payAmount", Store.money(fine + fee), "ispay", "0", "autoquery", r.g("autoquery"),
                    "clbh", String.join(",", ids), "xszzp", r.g("xszzp"), "jszzp", r.g("jszzp"),
                    "licenceNumber", r.g("licenceNumber"), "licenceCode", r.g("licenceCode"));
            o.put("batchCode", o.get("_no"));
            return pay(o, "0", "");
        });
        on(c + "orderlist", true, r -> ok("list", orders(r, "wz")));
        on(c + "paydo2", true, r -> pay(own(r, "wz"), "0", ""));

        // ---- manual violation and licence-points queries (artificial mode) ----
        on(w + "queryOrder", true, r -> {
            Map<String, String> u = useQuery(r);
            s.insert("wzsearch", "_uid", u.get("id"), "createtime", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"),
                    "order_no", "Q" + Store.fmt(Store.now(), "yyyyMMddHHmmss") + s.next(), "car_num", r.g("car_num").toUpperCase(),
                    "status", "1", "remarks", "", "mobile", r.g("mobile"), "licenceimage1", r.g("licenceimage1"),
                    "licenceimage2", r.g("licenceimage2"));
            return ok("msg", "提交成功，查询结果请在查询记录中查看");
        });
        on(w + "getMyWeizhangList", true, r -> ok("data", searches(r, "wzsearch")));
        on(w + "getMyWeizhangDetail", true, r -> {
            Map<String, String> u = user(r);
            advance(u);
            Map<String, String> q = s.find("wzsearch", "_uid", u.get("id"), "id", r.g("id"));
            if (q == null) {
                throw new Fail("查询记录不存在");
            }
            if (!"2".equals(q.get("status"))) {
                return ok("data", "");
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, String> v : s.plate(q.get("car_num")).records) {
                rows.add(map("id", v.get("id"), "time", v.get("wzsj"), "address", v.get("wzdd"), "content", v.get("wzxw"),
                        "price", v.get("wzfk"), "score", v.get("wzjf"), "servicemoney", s.set("wz_service_charge"),
                        "status", handled(u, v.get("id")) ? "2" : "0"));
            }
            return ok("data", rows);
        });
        on(w + "add", true, r -> {
            Map<String, String> u = user(r);
            Store.Plate p = s.plate(r.g("car_num"));
            List<String> ids = ids(r.g("weizhangid"));
            double fine = 0;
            for (String id : ids) {
                Map<String, String> v = p == null ? null : record(p, id);
                if (v == null) {
                    throw new Fail("违章记录不存在");
                }
                if (handled(u, id)) {
                    throw new Fail("所选违章已在办理中");
                }
                fine += Store.num(v.get("wzfk"));
            }
            if (ids.isEmpty()) {
                throw new Fail("请选择违章");
            }
            double fee = ids.size() * Store.num(s.set("wz_service_charge"));
            Map<String, String> o = order(u, "aw", fine + fee, "createtime", String.valueOf(Store.now()), "status", "1",
                    "car_num", r.g("car_num").toUpperCase(), "name", r.g("name"), "mobile", r.g("mobile"),
                    "finemoney", Store.money(fine), "servicemoney", Store.money(fee), "weizhangid", String.join(",", ids),
                    "licenceimage", r.g("licenceimage"), "driverimage", r.g("driverimage"),
                    "driver_num", r.g("driver_num"), "file_num", r.g("file_num"));
            o.put("order_no", o.get("_no"));
            return ok("data", map("order_no", o.get("order_no")));
        });
        on(x + "pay_new", true, r -> {
            Map<String, String> o = s.find("order", "_uid", user(r).get("id"), "_kind", "aw", "order_no", r.g("order_no"));
            if (o == null || !"1".equals(o.get("status"))) {
                throw new Fail(o == null ? "订单不存在" : "订单不是待支付状态");
            }
            return pay(o, "0", "");
        });
        on(w + "getList", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> o : s.list("order", "_uid", user(r).get("id"), "_kind", "aw")) {
                if (r.g("status").isEmpty() || r.g("status").equals(o.get("status"))) {
                    out.add(pub(o));
                }
            }
            return ok("data", out);
        });
        on(w + "driverlicense", true, r -> {
            Map<String, String> u = useQuery(r);
            s.insert("jzsearch", "_uid", u.get("id"), "createtime", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"),
                    "realname", r.g("realname"), "mobile", r.g("mobile"), "status", "1", "licensestatustips", "", "score", "",
                    "startdate", "0", "enddate", "0", "nexttijian", "0", "nextqingfen", "0", "msg", "",
                    "licenseimg1", r.g("licenseimg1"), "licenseimg2", r.g("licenseimg2"));
            return ok("msg", "提交成功，查询结果请在查询记录中查看");
        });
        on(w + "getMyLicenseSearchList", true, r -> ok("data", searches(r, "jzsearch")));

        // ---- annual inspection ----
        on(c + "getExamineData", true, r -> {
            Map<String, String> car = car(user(r), r.g("carid"));
            Map<String, Object> m = ok("nianjianprice", s.set("nianjianprice"), "nianjianprice1", s.set("nianjianprice1"), "car", "null");
            if (car.containsKey("_exam_name")) {
                m.put("car", carView(car));
                for (String k : new String[]{"cartype", "name", "mobile", "area", "address", "xsz_zm", "xsz_fm", "clqzbxd_zp", "dwzzjg_zp"}) {
                    m.put(k, car.get("_exam_" + k));
                }
            }
            return m;
        });
        on(c + "examine", true, r -> {
            Map<String, String> u = user(r);
            Map<String, String> car = car(u, r.g("carid"));
            String cartype = "2".equals(r.g("cartype")) ? "单位车辆" : "个人车辆";
            for (String k : new String[]{"name", "mobile", "area", "address", "xsz_zm", "xsz_fm", "clqzbxd_zp", "dwzzjg_zp"}) {
                car.put("_exam_" + k, r.g(k));
            }
            car.put("_exam_cartype", cartype);
            Map<String, String> o = order(u, "nj", Store.num(s.set("nianjianprice")), "_carid", car.get("id"),
                    "addTime", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"), "paystatus", "待支付", "prefix", car.get("prefix"),
                    "plateNumber", car.get("plateNumber"), "mobile", r.g("mobile"), "name", r.g("name"),
                    "amount", s.set("nianjianprice"), "ispay", "0", "kuaidi", "", "cartype", cartype, "area", r.g("area"),
                    "address", r.g("address"), "xsz_zm", r.g("xsz_zm"), "xsz_fm", r.g("xsz_fm"),
                    "clqzbxd_zp", r.g("clqzbxd_zp"), "dwzzjg_zp", r.g("dwzzjg_zp"));
            return ok("id", o.get("id"));
        });
        on(c + "examinepay", true, r -> pay(own(r, "nj"), "0", ""));
        on(c + "examineOrderlist", true, r -> ok("list", orders(r, "nj")));

        // ---- driving licences and renewal ----
        on(c + "getMyLicenses", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> l : s.list("licence", "_uid", user(r).get("id"))) {
                long start = Long.parseLong(l.get("startdate"));
                Map<String, Object> m = map("id", l.get("id"), "type", l.get("type"), "licensenumber", l.get("licensenumber"),
                        "realname", l.get("realname"), "startdate", start > 0 ? Store.fmt(start, "yyyy-MM-dd") : "",
                        "examine_lang", "未填写发证日期", "examine_lang1", "");
                if (start > 0) {
                    long end = Store.plusYears(start, 6);
                    if (end < Store.now()) {
                        end = Store.plusYears(end, 10);
                    }
                    m.put("examine_lang", "有效期至" + Store.fmt(end, "yyyy-MM-dd"));
                    m.put("examine_lang1", countdown(end, "距换证还有", "驾驶证已过期"));
                }
                out.add(m);
            }
            return ok("data", out);
        });
        on(c + "getLicense", true, r -> {
            Map<String, String> l = licence(r);
            return ok("data", map("type", l.get("type"), "licensenumber", l.get("licensenumber"), "realname", l.get("realname"),
                    "startdate", l.get("startdate")));
        });
        on(c + "addLicense", true, r -> saveLicence(r, s.insert("licence", "_uid", user(r).get("id"))));
        on(c + "editLicense", true, r -> saveLicence(r, licence(r)));
        on(c + "deleteLicense", true, r -> {
            s.table("licence").remove(licence(r));
            return ok("msg", "删除成功");
        });
        on(c + "getLicensefwf", true, r -> {
            user(r);
            return ok("licensefwf", s.set("licensefwf"));
        });
        on(c + "savehuanzheng", true, r -> {
            Map<String, String> o = order(user(r), "bhz", Store.num(s.set("licensefwf")),
                    "create_time", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"), "startdate", r.g("startdate"),
                    "paystatus", "待支付", "licensenumber", r.g("licensenumber"), "mobile", r.g("mobile"), "name", r.g("name"),
                    "amount", s.set("licensefwf"), "ispay", "0", "type", r.g("type"), "area", r.g("area"), "address", r.g("address"),
                    "photo_zm", r.g("photo_zm"), "photo_fm", r.g("photo_fm"), "xsz_zm", r.g("xsz_zm"), "xsz_fm", r.g("xsz_fm"),
                    "clqzbxd_zp", r.g("clqzbxd_zp"));
            return ok("status", "0", "id", o.get("id"));
        });
        on(c + "licensepay", true, r -> pay(own(r, "bhz"), "0", ""));
        on(c + "license_ajaxorderlist", true, r -> ok("data", orders(r, "bhz")));

        // ---- fines ----
        on(c + "ticket_confirm", true, r -> {
            double fine = Store.num(r.g("fineAmount"));
            if (fine <= 0) {
                throw new Fail("罚款金额不正确");
            }
            long date = Store.day(r.g("fineDate")), days = date > 0 ? (Store.now() - date) / 86400 : 0;
            double late = Math.min(fine, fine * 0.03 * Math.max(0, days - 11));
            double fee = Store.num(s.set("ticket_fwf"));
            Map<String, String> o = order(user(r), "fk", fine + fee + late, "addTime", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"),
                    "paystatus", "待支付", "prefix", r.g("prefix"), "plateNumber", r.g("plateNumber").toUpperCase(),
                    "fakuan", Store.money(fine), "fwf", Store.money(fee), "zhinajin", Store.money(late),
                    "amount", Store.money(fine + fee + late), "ispay", "0", "mobile", r.g("mobile"), "fineName", r.g("fineName"),
                    "fineCode", r.g("fineCode"), "fineDate", r.g("fineDate"), "ticketImage", r.g("ticketImage"));
            o.put("ordersn", o.get("_no"));
            return ok("tickets", map("id", o.get("id")));
        });
        on(c + "getTicketInfo", true, r -> ok("tickets", pub(own(r, "fk"))));
        on(c + "ticket_pay", true, r -> pay(own(r, "fk"), "0", ""));
        on(c + "ticketOrderlist", true, r -> ok("list", orders(r, "fk")));

        // ---- insurance ----
        on(c + "insure", true, r -> {
            order(user(r), "bx", 0, "addTime", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"), "prefix", r.g("prefix"),
                    "plateNumber", r.g("plateNumber").toUpperCase(), "name", r.g("name"), "mobile", r.g("mobile"),
                    "photo_zm", r.g("photo_zm"), "photo_fm", r.g("photo_fm"));
            return ok("msg", "保险订单提交成功");
        });
        on(c + "insurelist", true, r -> ok("list", orders(r, "bx")));

        // ---- configuration and VIP ----
        on(c + "systemconfig", true, r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : ("system_run_type customer_service_tel vip_pay_list xufeiprice1 xufeiprice2 xufeiprice3 "
                    + "xufeiprice1_yj xufeiprice2_yj xufeiprice3_yj vip1_gift vip2_gift vip3_gift").split(" ")) {
                d.put(k, s.set(k));
            }
            return ok("data", d);
        });
        on(c + "getVipCount", true, r -> {
            int n = 0;
            for (String t : new String[]{"user", "car"}) {
                for (Map<String, String> row : s.table(t)) {
                    n += vip(row) ? 1 : 0;
                }
            }
            return ok("vipcount", String.valueOf(n), "xufeiprice1", s.set("xufeiprice1"));
        });
        on(c + "vipIndex", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> car : s.list("car", "_uid", user(r).get("id"))) {
                list.add(map("id", car.get("id"), "prefix", car.get("prefix"), "plateNumber", car.get("plateNumber"),
                        "ismember", vip(car) ? "1" : "0"));
            }
            return ok("cars", list, "xufeiprice1", s.set("xufeiprice1"), "xufeiprice2", s.set("xufeiprice2"),
                    "xufeiprice3", s.set("xufeiprice3"));
        });
        on(c + "autopay", true, r -> {
            Map<String, String> u = user(r);
            Map<String, String> car = car(u, r.g("carid"));
            String years = years(r.g("nian"));
            return pay(order(u, "carvip", Store.num(s.set("xufeiprice" + years)), "_carid", car.get("id"), "_years", years), "0", "");
        });
        on(x + "vippay_new", true, r -> {
            String years = years(r.g("year"));
            return pay(order(user(r), "vip", Store.num(s.set("xufeiprice" + years)), "_years", years,
                    "_gift", s.set("vip" + years + "_gift")), "0", "");
        });
        on(x + "vipput", true, r -> {
            Map<?, ?> packs = new Gson().fromJson(s.set("vip_pay_list"), Map.class);
            Object price = packs.get(r.g("cishu"));
            if (price == null) {
                throw new Fail("请选择购买次数");
            }
            return pay(order(user(r), "cnt", Store.num(String.valueOf(price)), "_cishu", r.g("cishu")), "0", "");
        });

        // ---- gas stations (code "200"; keyed by the bound mobile) ----
        on(g + "tuanyouLogin", true, r -> {
            Map<String, String> u = gasUser(r, false);
            if (!r.g("password").equals(u.get("token"))) { // the app's password for the platform is the user's token
                throw new Fail("密码错误");
            }
            u.put("_gas", "1");
            return map("code", "200", "message", "登录成功");
        });
        on(g + "gasListV2", true, r -> {
            gasUser(r, true);
            double lat = Store.num(r.g("lat")), lng = Store.num(r.g("lng"));
            double radius = Store.num(r.g("radius").isEmpty() ? s.set("gas_radius_km") : r.g("radius"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> st : s.data.stations) {
                double km = km(lat, lng, ((Number) st.get("lat")).doubleValue(), ((Number) st.get("lng")).doubleValue());
                if (km <= radius) {
                    Map<String, Object> m = new LinkedHashMap<>(st);
                    m.remove("oilPriceList");
                    m.put("gasLogoSmall", abs(r, (String) st.get("gasLogoSmall")));
                    m.put("gasLogoBig", abs(r, (String) st.get("gasLogoBig")));
                    m.put("distance", String.format(Locale.ROOT, "%.1f", km));
                    list.add(m);
                }
            }
            list.sort((a, b) -> Double.compare(Store.num((String) a.get("distance")), Store.num((String) b.get("distance"))));
            int size = (int) Store.num(r.g("pageSize"));
            return map("code", "200", "message", "", "result",
                    map("gasInfoList", list.subList(0, size > 0 ? Math.min(size, list.size()) : list.size())));
        });
        on(g + "getGasDetail", true, r -> {
            gasUser(r, true);
            for (Map<String, Object> st : s.data.stations) {
                if (r.g("gasId").equals(st.get("gasId"))) {
                    return map("code", "200", "msg", "", "result", Collections.singletonList(map("gasId", st.get("gasId"),
                            "oilPriceList", st.get("oilPriceList"))));
                }
            }
            throw new Fail("油站不存在");
        });
        on(g + "getSecretCode", true, r -> {
            Map<String, String> u = gasUser(r, true);
            return map("code", "200", "message", "", "result", Store.md5("auth" + u.get("mobile") + s.next()));
        });

        // ---- home page and uploads ----
        on(c + "getIndexTopUsers", true, r -> {
            List<Map<String, String>> paid = new ArrayList<>();
            for (Map<String, String> o : s.table("order")) {
                if (paid(o)) {
                    paid.add(o);
                }
            }
            paid.sort((a, b) -> Long.compare(Long.parseLong(b.get("_paidAt")), Long.parseLong(a.get("_paidAt"))));
            List<Object> top = new ArrayList<>();
            for (Map<String, String> o : paid.subList(0, Math.min(10, paid.size()))) {
                Map<String, String> u = s.find("user", "id", o.get("_uid"));
                String name = !u.get("nikename").isEmpty() ? u.get("nikename")
                        : u.get("mobile").length() == 11 ? u.get("mobile").substring(0, 3) + "****" + u.get("mobile").substring(7) : "";
                top.add(map("headerimg", u.get("headerimg"), "lang", (name.isEmpty() ? "一位车主" : "用户" + name) + " 刚刚" + action(o.get("_kind"))));
            }
            return ok("topUsers", top);
        });
        on(c + "upload2", false, r -> {
            user(r);
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) {
                throw new Fail("请选择图片");
            }
            String ext = String.valueOf(r.fileNames.get("file")).replaceAll("^.*?(\\.\\w+)?$", "$1");
            String name = Store.md5(s.next() + file.length) + (ext.isEmpty() ? ".jpg" : ext.toLowerCase());
            s.files.put(name, file);
            return ok("url", r.base + "upload/" + name);
        });
    }

    private void on(String path, boolean signed, Handler handler) {
        String key = path.toLowerCase(Locale.ROOT);
        routes.put(key, handler);
        if (!signed) {
            unsigned.add(key);
        }
    }

    /** The reply for a path, or null when no such path exists. */
    Map<String, Object> call(String path, StubServer.Req r) throws Exception {
        String key = path.replaceFirst("^/+", "").toLowerCase(Locale.ROOT);
        Handler handler = routes.get(key);
        if (handler == null) {
            return null;
        }
        if (!unsigned.contains(key) && (r.g("t").isEmpty() || !Store.md5(r.g("t")).equals(r.g("sign")))) {
            return err("签名错误");
        }
        try {
            synchronized (s) {
                return handler.handle(r);
            }
        } catch (Fail f) {
            return err(f.getMessage());
        }
    }

    /** WeChat Pay's payment notification: marks the order paid and applies it. */
    String notify(StubServer.Req r) {
        synchronized (s) {
            Map<String, String> o = !r.g("out_trade_no").isEmpty() ? s.find("order", "_no", r.g("out_trade_no"))
                    : prepays.get(r.g("prepay_id"));
            if (o == null || !o.containsKey("_prepay")) {
                return "FAIL";
            }
            // Here an absent total_fee skips the amount check, and at the next step an absent
            // result_code counts as success; WeChat Pay sends both fields in its notifications.
            // total_fee is in fen, so the stored yuan amount is multiplied by 100: for example,
            // 12.50 gives 1250.
            if (!r.g("total_fee").isEmpty() && Math.round(Store.num(o.get("_amount")) * 100) != (long) Store.num(r.g("total_fee"))) {
                return "FAIL";
            }
            if (!paid(o) && (r.g("result_code").isEmpty() || "SUCCESS".equals(r.g("result_code")))) {
                settle(o);
            }
            return "SUCCESS";
        }
    }

    private void settle(Map<String, String> o) {
        o.put("_paid", "1");
        o.put("_paidAt", String.valueOf(System.currentTimeMillis()));
        Map<String, String> u = s.find("user", "id", o.get("_uid"));
        String kind = o.get("_kind");
        if ("wz".equals(kind)) {
            o.put("ispay", "1");
            o.put("status", "办理中");
        } else if ("nj".equals(kind) || "bhz".equals(kind) || "fk".equals(kind)) {
            o.put("ispay", "1");
            o.put("paystatus", "已支付，办理中");
        } else if ("aw".equals(kind)) {
            o.put("status", "2");
        } else if ("vip".equals(kind)) {
            extend(u, o.get("_years"));
            add(u, "surplus_count", o.get("_gift"));
        } else if ("cnt".equals(kind)) {
            add(u, "surplus_count", o.get("_cishu"));
        } else if ("carvip".equals(kind)) {
            Map<String, String> car = s.find("car", "id", o.get("_carid"));
            if (car != null) {
                extend(car, o.get("_years"));
            }
        }
    }

    private void extend(Map<String, String> row, String years) {
        long from = Math.max(Store.now(), (long) Store.num(row.get("_vip")));
        row.put("_vip", String.valueOf(Store.plusYears(from, Integer.parseInt(years))));
    }

    private static void add(Map<String, String> row, String key, String n) {
        row.put(key, String.valueOf((int) Store.num(row.get(key)) + (int) Store.num(n)));
    }

    private Map<String, Object> pay(Map<String, String> o, String code, String msg) {
        if (paid(o)) {
            throw new Fail("订单已支付");
        }
        String prepay = "wx" + Store.fmt(Store.now(), "ddHHmmss") + Store.md5(o.get("_no") + s.next()).substring(0, 20);
        prepays.put(prepay, o);
        o.put("_prepay", prepay);
        Map<String, String> req = new TreeMap<>();
        req.put("appid", s.set("wx_appid"));
        req.put("partnerid", s.set("wx_mch_id"));
        req.put("prepayid", prepay);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", Store.md5(prepay).substring(0, 16));
        req.put("timestamp", String.valueOf(Store.now()));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        req.put("sign", Store.md5(sb + "key=" + s.set("wx_key")).toUpperCase(Locale.ROOT));
        lastNo = o.get("_no");
        Map<String, Object> m = ok("requestPayment", req);
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private Map<String, String> order(Map<String, String> u, String kind, double amount, String... kv) {
        Map<String, String> o = s.insert("order", kv);
        o.put("_uid", u.get("id"));
        o.put("_kind", kind);
        o.put("_amount", Store.money(amount));
        o.put("_paid", "0");
        o.put("_no", "T" + Store.fmt(Store.now(), "yyyyMMddHHmmss") + "_" + o.get("id"));
        return o;
    }

    private Map<String, String> own(StubServer.Req r, String kind) {
        Map<String, String> o = s.find("order", "_uid", user(r).get("id"), "_kind", kind, "id", r.g("id"));
        if (o == null) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    private List<Object> orders(StubServer.Req r, String kind) {
        List<Object> out = new ArrayList<>();
        String type = r.g("type");
        for (Map<String, String> o : s.list("order", "_uid", user(r).get("id"), "_kind", kind)) {
            if (!type.matches("[1-4]") || type.equals(paid(o) ? "2" : "1")) {
                out.add(pub(o));
            }
        }
        return out;
    }

    private String count(String uid, String kind) {
        return String.valueOf(s.list("order", "_uid", uid, "_kind", kind).size());
    }

    private static boolean paid(Map<String, String> o) {
        return "1".equals(o.get("_paid"));
    }

    private static String years(String y) {
        if (!Arrays.asList("1", "2", "3").contains(y)) {
            throw new Fail("请选择VIP年限");
        }
        return y;
    }

    private static String action(String kind) {
        if ("wz".equals(kind) || "aw".equals(kind)) {
            return "办理了违章代缴";
        }
        if ("nj".equals(kind)) {
            return "办理了年检代办";
        }
        if ("bhz".equals(kind)) {
            return "办理了驾驶证补换";
        }
        return "fk".equals(kind) ? "缴纳了罚单" : "开通了VIP";
    }

    // ---- users ----

    /** The user the request names, by token, openid or unionid (the first one sent). */
    private Map<String, String> user(StubServer.Req r) {
        for (String k : new String[]{"token", "openid", "unionid"}) {
            if (!r.g(k).isEmpty()) {
                Map<String, String> u = s.find("user", k, r.g(k));
                if (u == null) {
                    throw new Fail("登录已失效，请重新登录");
                }
                return u;
            }
        }
        throw new Fail("请先登录");
    }

    private static boolean vip(Map<String, String> row) {
        return Store.num(String.valueOf(row.get("_vip"))) > Store.now();
    }

    /** A manual query needs an active VIP with queries left; it uses one. */
    private Map<String, String> useQuery(StubServer.Req r) {
        Map<String, String> u = user(r);
        if (!vip(u) || Store.num(u.get("surplus_count")) < 1) {
            throw new Fail("您的查询次数不足，请先开通VIP或购买查询次数");
        }
        add(u, "surplus_count", "-1");
        add(u, "used_count", "1");
        return u;
    }

    private Map<String, String> gasUser(StubServer.Req r, boolean loggedIn) {
        Map<String, String> u = r.g("phone").isEmpty() ? null : s.find("user", "mobile", r.g("phone"));
        if (u == null) {
            throw new Fail("请先绑定手机号");
        }
        if (loggedIn && !"1".equals(u.get("_gas"))) {
            throw new Fail("请先登录加油平台");
        }
        return u;
    }

    // ---- cars ----

    private Map<String, String> car(Map<String, String> u, String id) {
        Map<String, String> car = s.find("car", "_uid", u.get("id"), "id", id);
        if (car == null) {
            throw new Fail("车辆不存在");
        }
        return car;
    }

    private List<Object> cars(Map<String, String> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> car : s.list("car", "_uid", u.get("id"))) {
            out.add(carView(car));
        }
        return out;
    }

    private Map<String, Object> carView(Map<String, String> car) {
        Map<String, Object> m = pub(car);
        m.put("ismember", vip(car) ? "1" : "0");
        return m;
    }

    /** Asks the violation data for the car and recomputes its summary and inspection notice. */
    private void refresh(Map<String, String> car) {
        Store.Plate p = s.plate(car.get("prefix") + car.get("plateNumber"));
        if (p != null && (!ends(p.vin, car.get("vin")) || !ends(p.engine, car.get("engine")))) {
            car.put("isdetail", "0");
            car.put("msg", "车架号或发动机号有误，请修改");
            car.put("wzts", "");
            car.put("wzjfhj", "");
            car.put("wzfkhj", "");
        } else {
            List<Map<String, String>> list = p != null ? p.records : Collections.<Map<String, String>>emptyList();
            boolean counted = p != null && p.local != null;
            car.put("isdetail", "1");
            car.put("msg", "");
            car.put("wzts", String.valueOf(counted ? p.local + p.other : list.size()));
            car.put("wzjfhj", counted ? "" : String.valueOf((int) sum(list, "wzjf")));
            car.put("wzfkhj", counted ? "" : Store.money(sum(list, "wzfk")));
        }
        long reg = (long) Store.num(car.get("register_time")), next = (long) Store.num(car.get("examine_time"));
        for (int n = 1; next == 0 && reg > 0; n++) {
            long due = Store.plusYears(reg, n);
            if ((n >= 6 || n % 2 == 0) && due >= Store.now() - 86400) {
                next = due;
            }
        }
        car.put("examine_lang", next == 0 ? "未填写注册日期"
                : "下次年检：<font color='#FF0000'>" + Store.fmt(next, "yyyy-MM-dd") + "</font>");
        car.put("examine_lang1", next == 0 ? "填写注册日期或年检日期后可计算年检时间" : countdown(next, "距年检截止还有", "年检已逾期"));
    }

    private static String countdown(long when, String left, String over) {
        long days = (when - Store.now()) / 86400;
        return days >= 0 ? left + days + "天" : over + (-days) + "天";
    }

    private static boolean ends(String known, String given) {
        return known.isEmpty() || !given.isEmpty() && known.toUpperCase().endsWith(given.toUpperCase());
    }

    private double fee(Map<String, String> car) {
        double fee = Store.num(s.set("wz_service_charge"));
        return vip(car) ? fee : fee + Store.num(s.set("wz_nonvip_extra"));
    }

    /** The car's violations named by comma-joined ids; each must be payable online. */
    private List<Map<String, String>> pick(Map<String, String> car, String clbhs) {
        Store.Plate p = s.plate(car.get("prefix") + car.get("plateNumber"));
        List<Map<String, String>> out = new ArrayList<>();
        for (String id : ids(clbhs)) {
            Map<String, String> v = p == null ? null : record(p, id);
            if (v == null) {
                throw new Fail("违章记录不存在");
            }
            if (!"1".equals(v.get("zxcl"))) {
                throw new Fail("所选违章需联系客服办理");
            }
            out.add(v);
        }
        if (out.isEmpty()) {
            throw new Fail("请选择违章");
        }
        return out;
    }

    private static Map<String, String> record(Store.Plate p, String id) {
        for (Map<String, String> v : p.records) {
            if (id.equals(v.get("id"))) {
                return v;
            }
        }
        return null;
    }

    private static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String id : String.valueOf(joined).split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    private static double sum(List<Map<String, String>> rows, String key) {
        double t = 0;
        for (Map<String, String> row : rows) {
            t += Store.num(row.get(key));
        }
        return t;
    }

    // ---- manual queries ----

    /** Whether a paid manual order of the user covers the violation. */
    private boolean handled(Map<String, String> u, String id) {
        for (Map<String, String> o : s.list("order", "_uid", u.get("id"), "_kind", "aw")) {
            if (paid(o) && ids(o.get("weizhangid")).contains(id)) {
                return true;
            }
        }
        return false;
    }

    private List<Object> searches(StubServer.Req r, String table) {
        Map<String, String> u = user(r);
        advance(u);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> q : s.list(table, "_uid", u.get("id"))) {
            if (r.g("status").isEmpty() || r.g("status").equals(q.get("status"))) {
                out.add(pub(q));
            }
        }
        return out;
    }

    /** Answers the user's queries already shown as 查询中; marks the others as shown. */
    private void advance(Map<String, String> u) {
        for (String table : new String[]{"wzsearch", "jzsearch"}) {
            for (Map<String, String> q : s.list(table, "_uid", u.get("id"), "status", "1")) {
                if (q.put("_seen", "1") == null) {
                    continue;
                }
                boolean wz = "wzsearch".equals(table);
                Map<String, String> lic = wz ? null : s.data.licences.get(q.get("realname"));
                if (wz ? s.plate(q.get("car_num")) == null : lic == null) {
                    q.put("status", "3");
                    q.put(wz ? "remarks" : "msg", wz ? "未查询到该车辆信息，请核对车牌号" : "未查询到该驾驶证信息，请核对姓名");
                    add(u, "surplus_count", "1");
                    add(u, "used_count", "-1");
                    continue;
                }
                q.put("status", "2");
                if (lic != null) {
                    q.put("licensestatustips", lic.get("licensestatustips"));
                    q.put("score", lic.get("score"));
                    for (String k : new String[]{"startdate", "enddate", "nexttijian", "nextqingfen"}) {
                        q.put(k, String.valueOf(Store.day(lic.get(k))));
                    }
                }
            }
        }
    }

    // ---- licences ----

    private Map<String, String> licence(StubServer.Req r) {
        Map<String, String> l = s.find("licence", "_uid", user(r).get("id"), "id", r.g("id"));
        if (l == null) {
            throw new Fail("驾驶证不存在");
        }
        return l;
    }

    private Map<String, Object> saveLicence(StubServer.Req r, Map<String, String> l) {
        l.put("type", r.g("type"));
        l.put("licensenumber", r.g("licensenumber").toUpperCase());
        l.put("realname", r.g("realname"));
        l.put("startdate", String.valueOf(Store.day(r.g("startdate"))));
        return ok("msg", "保存成功");
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- replies ----

    private static String abs(StubServer.Req r, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? String.valueOf(path) : r.base + path;
    }

    private static Map<String, Object> pub(Map<String, String> row) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                m.put(e.getKey(), e.getValue());
            }
        }
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", "0", "msg", "");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> err(String msg) {
        return map("code", "-1", "status", "-1", "msg", msg, "message", msg, "errorMsg", msg);
    }
}
