/*
 * Getter-only record of eleven String fields; with no setters and no constructor arguments, values
 * can only be set by reflection, such as Gson, and any field absent from the source stays null.
 */
package com.dorvaren.violation.index.model;

public class ArtificialSearchJiazhao {

    private String createtime;
    private String status;
    private String realname;
    private String mobile;
    private String licensestatustips;
    /**
     * score is text rather than a number, so callers must parse it before doing any arithmetic.
     */
    private String score;
    private String startdate;
    private String enddate;
    private String nexttijian;
    private String nextqingfen;
    private String msg;

    public String getCreatetime() {
        return createtime;
    }

    public String getStatus() {
        return status;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLicensestatustips() {
        return licensestatustips;
    }

    public String getScore() {
        return score;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getNexttijian() {
        return nexttijian;
    }

    public String getNextqingfen() {
        return nextqingfen;
    }

    public String getMsg() {
        return msg;
    }
}
