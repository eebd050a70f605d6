/*
 * Item with nine read-only String fields and a settable choose flag, like ArtificialWeiZhang but
 * not Serializable, so it cannot be passed as a Serializable extra.
 */
package com.dorvaren.violation.index.model;

public class WeiZhang {

    private String id;
    private String wzsj;
    private String wzdd;
    private String wzxw;
    private String wfdm;
    private String wzfk;
    private String wzjf;
    private String zxcl;
    private String serviceCharge;
    /**
     * Starts as false and is the only field that can change after filling.
     */
    private boolean choose;

    public String getId() {
        return id;
    }

    public String getWzsj() {
        return wzsj;
    }

    public String getWzdd() {
        return wzdd;
    }

    public String getWzxw() {
        return wzxw;
    }

    public String getWfdm() {
        return wfdm;
    }

    public String getWzfk() {
        return wzfk;
    }

    public String getWzjf() {
        return wzjf;
    }

    public String getZxcl() {
        return zxcl;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
