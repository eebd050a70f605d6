/*
 * Read-only record of ten Strings. It shares addTime, prefix, plateNumber, name and mobile with
 * BxOrder and adds id, paystatus, amount, ispay and kuaidi. Each value is reached only through its
 * getter, so callers parse amounts and flags themselves.
 */
package com.dorvaren.violation.user.model;

public class NjOrder {

    private String id;
    private String addTime;
    private String paystatus;
    private String prefix;
    private String plateNumber;
    private String name;
    private String mobile;
    private String amount;
    private String ispay;
    private String kuaidi;

    public String getId() {
        return id;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAmount() {
        return amount;
    }

    public String getIspay() {
        return ispay;
    }

    public String getKuaidi() {
        return kuaidi;
    }
}
