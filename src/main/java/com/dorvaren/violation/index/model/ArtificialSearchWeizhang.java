/*
 * Getter-only record of seven String fields filled by reflection; being Serializable, an instance
 * can travel whole as an Intent extra or in a Bundle.
 */
package com.dorvaren.violation.index.model;

import java.io.Serializable;

public class ArtificialSearchWeizhang implements Serializable {

    private String id;
    private String order_no;
    private String car_num;
    private String createtime;
    private String status;
    private String remarks;
    private String mobile;

    public String getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getCar_num() {
        return car_num;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getStatus() {
        return status;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getMobile() {
        return mobile;
    }
}
