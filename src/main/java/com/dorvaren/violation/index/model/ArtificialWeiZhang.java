/*
 * Serializable item with eight read-only String fields and a choose flag, which is the only field
 * that can be set. The flag lets a list mark which items the user picked without changing the
 * item's data.
 */
package com.dorvaren.violation.index.model;

import java.io.Serializable;

public class ArtificialWeiZhang implements Serializable {

    private String id;
    private String time;
    private String address;
    private String content;
    private String price;
    private String score;
    private String servicemoney;
    private String status;
    /**
     * Starts as false, changes only through setChoose, and is serialized along with the rest.
     */
    private boolean choose;

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getScore() {
        return score;
    }

    public String getServicemoney() {
        return servicemoney;
    }

    public String getStatus() {
        return status;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
