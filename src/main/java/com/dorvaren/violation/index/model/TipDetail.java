/*
 * Plain data holder for one tip: an int image reference plus title and message strings, read and
 * written through getters and setters, with no logic of its own.
 */
package com.dorvaren.violation.index.model;

public class TipDetail {
    private int tips_image_path;
    private String tips_title;
    private String tips_msg;

    public int getTips_image_path() {
        return tips_image_path;
    }

    public void setTips_image_path(int tips_image_path) {
        this.tips_image_path = tips_image_path;
    }

    public String getTips_title() {
        return tips_title;
    }

    public void setTips_title(String tips_title) {
        this.tips_title = tips_title;
    }

    public String getTips_msg() {
        return tips_msg;
    }

    public void setTips_msg(String tips_msg) {
        this.tips_msg = tips_msg;
    }
}
