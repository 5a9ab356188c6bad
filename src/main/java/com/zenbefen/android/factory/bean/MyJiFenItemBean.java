/*
 * Mutable record of one entry in a MyJiFenBean list. It holds a title, a remark, two credit
 * strings, its own dateline and an icon held as a PicBean.
 */
package com.zenbefen.android.factory.bean;

public class MyJiFenItemBean {
    private String title;
    private String remark;
    /**
     * Both credit values are strings, so any sum or sign has to be worked out by the caller after
     * parsing.
     */
    private String credit1;
    private String credit2;
    private String dateline;
    private PicBean icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCredit1() {
        return credit1;
    }

    public void setCredit1(String credit1) {
        this.credit1 = credit1;
    }

    public void setCredit2(String credit2) {
        this.credit2 = credit2;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public PicBean getIcon() {
        return icon;
    }

    public void setIcon(PicBean icon) {
        this.icon = icon;
    }
}
