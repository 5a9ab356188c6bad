/*
 * Stores two string ids, an item's dataId and a module_id, under an int row id, and changes them
 * only through getters and setters.
 */
package com.zenbefen.android.factory.bean;

/**
 * FinalDb row marking one item as read.
 */
public class DBReadedBean {
    private int id;
    /**
     * Both ids are kept as strings, so comparing them is a text comparison, not a numeric one.
     */
    private String dataId;
    private String module_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }
}
