/*
 * Read-only record of five Strings: addTime, prefix, plateNumber, name and mobile, each with a
 * getter and no setter.
 */
package com.dorvaren.violation.user.model;

public class BxOrder {

    private String addTime;
    private String prefix;
    private String plateNumber;
    private String name;
    private String mobile;

    public String getAddTime() {
        return addTime;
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
}
