/*
 * Holds five String fields of a record; only id has a setter, and the rest are read through
 * getters alone. Implementing Serializable lets instances go through Java object serialization,
 * for example as a Bundle extra.
 */
package com.dorvaren.violation.main.model;

import java.io.Serializable;

public class Card implements Serializable {

    private String id;
    private String licensenumber;
    private String startdate;
    private String examine_lang;
    private String examine_lang1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLicensenumber() {
        return licensenumber;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getExamine_lang() {
        return examine_lang;
    }

    public String getExamine_lang1() {
        return examine_lang1;
    }
}
