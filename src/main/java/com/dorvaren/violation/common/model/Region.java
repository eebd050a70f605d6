/*
 * Area row with code, name and parent code; code and name can be read and written, while pcode can
 * only be set.
 */
package com.dorvaren.violation.common.model;

/**
 * 地区（TArea表）
 */
public class Region {
    private String code;
    private String name;
    private String pcode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
