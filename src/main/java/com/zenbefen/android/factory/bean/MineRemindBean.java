/*
 * Serializable entry with a title, a mark, a total and a url, all strings that start null.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

public class MineRemindBean implements Serializable {
    private String title;
    private String mark;
    /**
     * total is text, so callers must parse it before they count with it.
     */
    private String total;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
