/*
 * Key/value pair set only through its constructors; the no-argument constructor leaves both fields
 * null.
 */
package com.dorvaren.violation.common.model;

/**
 * 选择列表项，BasePopupWindow2按字段名"key"、"value"反射取值
 */
public class BaseItem {
    private String key;
    private String value;

    public BaseItem() {
    }

    public BaseItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
