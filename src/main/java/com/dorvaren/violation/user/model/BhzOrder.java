/*
 * Read-only record of nine Strings, from id and create_time to amount and ispay, each with a
 * getter and no setter. Fields such as amount, paystatus and ispay stay text, so any number
 * parsing or flag comparison is left to callers.
 */
package com.dorvaren.violation.user.model;

public class BhzOrder {

    private String id;
    private String create_time;
    private String startdate;
    private String paystatus;
    private String licensenumber;
    private String name;
    private String mobile;
    private String amount;
    private String ispay;

    public String getId() {
        return id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public String getLicensenumber() {
        return licensenumber;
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
}
