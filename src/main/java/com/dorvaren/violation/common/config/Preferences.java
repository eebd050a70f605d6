/*
 * Static accessors for three keys in the SharedPreferences that DorvarenContext provides; every
 * write uses apply(), which returns before the value reaches disk while later reads in the process
 * already see it. The current user is kept as JSON text and parsed into a User with Gson on each
 * read.
 */
package com.dorvaren.violation.common.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.user.model.User;
import com.google.gson.Gson;

/**
 * 本地存储，保存在DorvarenContext的SharedPreferences中
 */
public class Preferences {
    private static final String FIRST_ENTER = "first_enter";
    private static final String CURRENT_USER = "current_user";
    private static final String STEP_CODE = "step_code";

    private static SharedPreferences getPreferences() {
        return DorvarenContext.getInstance().getmPreferences();
    }

    /**
     * 是否第一次进入
     */
    public static boolean getFirstEnter(boolean def) {
        return getPreferences().getBoolean(FIRST_ENTER, def);
    }

    public static void saveFirstEnter(boolean firstEnter) {
        getPreferences().edit().putBoolean(FIRST_ENTER, firstEnter).apply();
    }

    /**
     * 当前用户，未保存或已清空("")时返回null
     */
    public static User getCurrentUser() {
        String json = getPreferences().getString(CURRENT_USER, "");
        // Both a missing key, which yields the default "", and a value saved as "" end here.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, User.class);
    }

    /**
     * The text is stored unchecked, and getCurrentUser parses it with Gson on every read.
     */
    public static void setCurrentUser(String json) {
        getPreferences().edit().putString(CURRENT_USER, json).apply();
    }

    /**
     * 地址选择的最后一级地区编码
     */
    public static void setStepcode(String code) {
        getPreferences().edit().putString(STEP_CODE, code).apply();
    }
}
