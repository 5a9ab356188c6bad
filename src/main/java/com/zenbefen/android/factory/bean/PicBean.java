/*
 * Describes one picture by its url, width and height. All three are strings, so the sizes must be
 * parsed before they are used in layout maths.
 */
package com.zenbefen.android.factory.bean;

public class PicBean {
    private String url;
    private String imgwidth;
    private String imgheight;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgwidth(String imgwidth) {
        this.imgwidth = imgwidth;
    }

    public void setImgheight(String imgheight) {
        this.imgheight = imgheight;
    }
}
