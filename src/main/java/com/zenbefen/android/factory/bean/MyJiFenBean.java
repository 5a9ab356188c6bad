/*
 * Groups a list of MyJiFenItemBean entries under one dateline string. The list is stored and
 * returned by reference, so edits made through the getter change this object's list.
 */
package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

public class MyJiFenBean {
    private String dateline;
    private ArrayList<MyJiFenItemBean> lists;

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public ArrayList<MyJiFenItemBean> getLists() {
        return lists;
    }

    public void setLists(ArrayList<MyJiFenItemBean> lists) {
        this.lists = lists;
    }
}
