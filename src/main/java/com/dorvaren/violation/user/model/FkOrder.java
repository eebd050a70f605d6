/*
 * Holds one order record as plain String properties with getters and setters, doing no parsing,
 * validation or formatting. Every value, amounts included, keeps whatever text it was given, and
 * an unset field stays null.
 */
package com.dorvaren.violation.user.model;

public class FkOrder {

    private String id;
    private String addTime;
    private String paystatus;
    /**
     * Prefix and plateNumber are stored apart; no method here joins them.
     */
    private String prefix;
    private String plateNumber;
    /**
     * fakuan, fwf, zhinajin and amount are separate strings. Nothing here derives amount from the
     * others or checks that they agree.
     */
    private String fakuan;
    private String fwf;
    private String zhinajin;
    private String amount;
    /**
     * Kept as text with no allowed-value check, so any string, or null, can be stored.
     */
    private String ispay;
    private String mobile;
    /**
     * ordersn and id are independent fields; neither is derived from the other.
     */
    private String ordersn;
    private String fineName;
    private String fineCode;
    /**
     * fineDate and addTime are plain strings with no date parsing, so their format is whatever the
     * source supplied.
     */
    private String fineDate;
    
    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public String getFineCode() {
        return fineCode;
    }

    public void setFineCode(String fineCode) {
        this.fineCode = fineCode;
    }

    public String getFineDate() {
        return fineDate;
    }

    public void setFineDate(String fineDate) {
        this.fineDate = fineDate;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getFineName() {
        return fineName;
    }

    public void setFineName(String fineName) {
        this.fineName = fineName;
    }
    
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFakuan() {
        return fakuan;
    }

    public void setFakuan(String fakuan) {
        this.fakuan = fakuan;
    }

    public String getFwf() {
        return fwf;
    }

    public void setFwf(String fwf) {
        this.fwf = fwf;
    }

    public String getZhinajin() {
        return zhinajin;
    }

    public void setZhinajin(String zhinajin) {
        this.zhinajin = zhinajin;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
