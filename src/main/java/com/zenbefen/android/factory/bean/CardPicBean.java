/*
 * Holds one picture of a card: its URL, title and outlink can be read, while id, width, height and
 * brief can only be set here. Width and height are kept as text and are never parsed by this
 * class.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

public class CardPicBean implements Serializable {
    private String id;
    private String url;
    private String imgwidth;
    private String imgheight;
    private String title;
    private String brief;
    private String outlink;

    public void setId(String id) {
        this.id = id;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }
}
