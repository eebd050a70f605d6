/*
 * Serializable, getter-only record of eleven String fields; values can only be set by reflection,
 * such as Gson, and an instance can be passed whole between screens as a Serializable extra.
 */
package com.dorvaren.violation.index.model;

import java.io.Serializable;

public class GasInfo implements Serializable {

    private String gasId;
    private String gasName;
    private String gasLogoSmall;
    private String gasLogoBig;
    private String gasAddress;
    private String countyName;
    /**
     * distance, priceOfficial and price are text, so comparing them needs parsing first; as
     * strings, "10" sorts before "9".
     */
    private String distance;
    private String oilNo;
    private String priceOfficial;
    private String price;
    private String businessHours;

    public String getGasId() {
        return gasId;
    }

    public String getGasName() {
        return gasName;
    }

    public String getGasLogoSmall() {
        return gasLogoSmall;
    }

    public String getGasLogoBig() {
        return gasLogoBig;
    }

    public String getGasAddress() {
        return gasAddress;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getDistance() {
        return distance;
    }

    public String getOilNo() {
        return oilNo;
    }

    public String getPriceOfficial() {
        return priceOfficial;
    }

    public String getPrice() {
        return price;
    }

    public String getBusinessHours() {
        return businessHours;
    }
}
