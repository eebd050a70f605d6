/*
 * Banner data with one image address, which BannerUtils loads into each carousel page.
 */
package com.dorvaren.violation.common.model;

/**
 * 广告图
 */
public class Banner {
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
