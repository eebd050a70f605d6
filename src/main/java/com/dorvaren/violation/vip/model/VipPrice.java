/*
 * Plain data holder for one VIP price entry: four String fields with a getter and setter each, no
 * validation or conversion, so any field stays null until set.
 */
package com.dorvaren.violation.vip.model;

public class VipPrice {
    String year;
    String yuanjia;
    String xufei;
    /**
     * The underscore carries into the accessor names, getVip_gift and setVip_gift.
     */
    String vip_gift;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYuanjia() {
        return yuanjia;
    }

    public void setYuanjia(String yuanjia) {
        this.yuanjia = yuanjia;
    }

    public String getXufei() {
        return xufei;
    }

    public void setXufei(String xufei) {
        this.xufei = xufei;
    }

    public String getVip_gift() {
        return vip_gift;
    }

    public void setVip_gift(String vip_gift) {
        this.vip_gift = vip_gift;
    }
}
