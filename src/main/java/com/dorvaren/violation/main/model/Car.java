/*
 * Serializable data holder for one vehicle and its owner's record, kept entirely as strings with
 * plain getters and setters and no validation or conversion. Being Serializable lets the whole
 * object go into an Intent or Bundle. Three violation-summary getters (getWzts, getWzjfhj and
 * getWzfkhj) replace a null or empty value with "-" so callers can display them directly. Every
 * other getter returns the stored value, including null.
 */
package com.dorvaren.violation.main.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Car implements Serializable{

    /**
     * Every field is a String, the time fields included, so this class never parses dates or
     * numbers; callers get back exactly the text that was set.
     */
    private String id;
    private String licenceCode;
    private String licenceNumber;
    private String plateNumber;

    private String username;
    private String mobile;
    private String model;
    /**
     * Held as a string rather than a boolean, and the class gives no meaning to its values.
     */
    private String isdetail;
    /**
     * Read through getWzjfhj, which maps null or "" to "-".
     */
    private String wzjfhj;
    private String wzfkhj;
    private String msg;
    private String wzts;

    private String violationMsg;
    private String jszzp;
    private String prefix;
    private String engine;
    private String vin;
    private String openid;
    private String licenceCore;
    private String examine_time;
    private String examine_lang;
    private String examine_lang1;
    private String xszzp;
    private String create_time;

    private String register_time;


    public String getExamine_lang() {
        return examine_lang;
    }

    public void setExamine_lang(String examine_lang) {
        this.examine_lang = examine_lang;
    }

    public String getExamine_lang1() {
        return examine_lang1;
    }

    public void setExamine_lang1(String examine_lang1) {
        this.examine_lang1 = examine_lang1;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getXszzp() {
        return xszzp;
    }

    public void setXszzp(String xszzp) {
        this.xszzp = xszzp;
    }

    public String getLicenceCore() {
        return licenceCore;
    }

    public void setLicenceCore(String licenceCore) {
        this.licenceCore = licenceCore;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIsdetail() {
        return isdetail;
    }

    public void setIsdetail(String isdetail) {
        this.isdetail = isdetail;
    }

    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }

    public String getJszzp() {
        return jszzp;
    }

    public void setJszzp(String jszzp) {
        this.jszzp = jszzp;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so either one returns "-".
     * A string of spaces is not empty and comes back unchanged.
     */
    public String getWzts() {
        if (TextUtils.isEmpty(wzts)) return "-";
        return wzts;
    }

    /**
     * The setter keeps the raw value, so storing "" or null is allowed; only the getter
     * substitutes "-".
     */
    public void setWzts(String wzts) {
        this.wzts = wzts;
    }

    public String getWzjfhj() {
        // Same placeholder rule as getWzts: null or "" yields "-".
        if (TextUtils.isEmpty(wzjfhj)) return "-";
        return wzjfhj;
    }

    public void setWzjfhj(String wzjfhj) {
        this.wzjfhj = wzjfhj;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViolationMsg() {
        return violationMsg;
    }

    public void setViolationMsg(String violationMsg) {
        this.violationMsg = violationMsg;
    }

    /**
     * Because of the placeholder, a stored "-" and a missing value look the same to callers.
     */
    public String getWzfkhj() {
        if (TextUtils.isEmpty(wzfkhj)) return "-";
        return wzfkhj;
    }

    public void setWzfkhj(String wzfkhj) {
        this.wzfkhj = wzfkhj;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the stored text as is, possibly null, unlike the three placeholder getters.
     */
    public String getExamine_time() {
        return examine_time;
    }

    public void setExamine_time(String examine_time) {
        this.examine_time = examine_time;
    }

}
