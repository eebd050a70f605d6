/*
 * Carries one order row as String properties with plain getters and setters and no logic. Values
 * such as sumFine or payAmount keep their exact text, and unset fields stay null. WzOrderAdapter
 * reads most of them to fill a row and sends id to paydo2.
 */
package com.dorvaren.violation.user.model;

public class WzOrder {

    /**
     * Passed as the order id to paydo2 when the row's pay button is tapped.
     */
    private String id;
    private String addTime;
    /**
     * Shown with plateNumber appended and no separator, e.g. "A" and "12345" display as "A12345".
     */
    private String prefix;
    private String plateNumber;
    private String mobile;
    private String batchCode;
    private String status;
    /**
     * sumNum through payAmount are shown as given; nothing here checks that payAmount matches the
     * other totals.
     */
    private String sumNum;
    private String sumFine;
    private String sumServerFee;
    private String payAmount;
    /**
     * WzOrderAdapter shows the pay button only when this is exactly "0".
     */
    private String ispay;
    private String autoquery;
    private String clbh;
    /**
     * Kept separately from addTime; no method here relates the two.
     */
    private String createtime;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClbh() {
        return clbh;
    }

    public void setClbh(String clbh) {
        this.clbh = clbh;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getSumFine() {
        return sumFine;
    }

    public void setSumFine(String sumFine) {
        this.sumFine = sumFine;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getAutoquery() {
        return autoquery;
    }

    public void setAutoquery(String autoquery) {
        this.autoquery = autoquery;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSumNum() {
        return sumNum;
    }

    public void setSumNum(String sumNum) {
        this.sumNum = sumNum;
    }

    public String getSumServerFee() {
        return sumServerFee;
    }

    public void setSumServerFee(String sumServerFee) {
        this.sumServerFee = sumServerFee;
    }

}
