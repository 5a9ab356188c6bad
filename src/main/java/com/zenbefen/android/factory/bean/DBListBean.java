/*
 * Has the same shape as the app and detail cache rows: body text, source url and save time as
 * strings, plus an int id, each reached only through its getter and setter.
 */
package com.zenbefen.android.factory.bean;

/**
 * Cached list response, one FinalDb row per url.
 */
public class DBListBean {
    /**
     * An unset id reads 0, which is the Java default for an int field.
     */
    private int id;
    private String data;
    private String url;
    private String save_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
