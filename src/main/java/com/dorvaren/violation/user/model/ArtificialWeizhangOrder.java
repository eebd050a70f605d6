/*
 * Read-only record of seven Strings: createtime, status, order_no, car_num, name, finemoney and
 * servicemoney, each with a getter and no setter. The money fields stay text, so any parsing is
 * left to callers.
 */
package com.dorvaren.violation.user.model;

public class ArtificialWeizhangOrder {

    private String createtime;
    private String status;
    private String order_no;
    private String car_num;
    private String name;
    private String finemoney;
    private String servicemoney;

    public String getCreatetime() {
        return createtime;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getCar_num() {
        return car_num;
    }

    public String getName() {
        return name;
    }

    public String getFinemoney() {
        return finemoney;
    }

    public String getServicemoney() {
        return servicemoney;
    }
}
