/*
 * Read-only holder for one fine ticket: all twelve fields are Strings with getters and no setters
 * or constructor, so they can only be filled by reflection, as Gson does, or else stay null.
 * fakuan, fwf, zhinajin and amount are text, so they can go straight into the string-based
 * arithmetic in FormatUtils.
 */
package com.dorvaren.violation.fadan.model;

public class FaDanTicket {

    private String id;
    private String prefix;
    private String plateNumber;
    private String fineCode;
    private String fineDate;
    private String fineName;
    private String mobile;
    private String ticketImage;
    private String fakuan;
    private String fwf;
    private String zhinajin;
    private String amount;

    public String getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getFineCode() {
        return fineCode;
    }

    public String getFineDate() {
        return fineDate;
    }

    public String getFineName() {
        return fineName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTicketImage() {
        return ticketImage;
    }

    public String getFakuan() {
        return fakuan;
    }

    public String getFwf() {
        return fwf;
    }

    public String getZhinajin() {
        return zhinajin;
    }

    public String getAmount() {
        return amount;
    }
}
