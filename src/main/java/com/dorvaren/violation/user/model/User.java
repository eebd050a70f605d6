package com.dorvaren.violation.user.model;

/**
 * Logged-in user, read with gson from the getOpenid reply's data and stored as JSON in Preferences.
 */
public class User {

    private String openId;
    private String unionId;
    private String token;
    private String mobile;
    private String code;

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
