/*
 * Mutable record of one special topic: id, title, outlink, brief, create and update times, an
 * image url and an array of Summary items.
 */
package com.zenbefen.android.factory.bean;

public class SpecialBean {
    private String id;
    private String title;
    private String outlink;
    private String brief;
    /**
     * Both times are strings and are kept unparsed.
     */
    private String create_time;
    private String update_time;
    private String imgUrl;
    /**
     * summary is a plain array stored and returned by reference, so writes into the returned array
     * change this object. It starts null, not empty.
     */
    private Summary[] summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Summary[] getSummary() {
        return summary;
    }

    public void setSummary(Summary[] summary) {
        this.summary = summary;
    }
}
