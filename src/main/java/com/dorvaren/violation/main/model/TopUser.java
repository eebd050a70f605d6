/*
 * Holds two Strings, headerimg and lang, read through getters only.
 */
package com.dorvaren.violation.main.model;

public class TopUser {

    private String headerimg;
    private String lang;

    public String getHeaderimg() {
        return headerimg;
    }

    public String getLang() {
        return lang;
    }
}
