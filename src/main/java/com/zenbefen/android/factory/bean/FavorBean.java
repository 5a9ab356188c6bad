/*
 * Mutable record of one favourite entry under an int row id. It holds which item the entry points
 * at, how to show that item and when it was saved. Getters and setters are the only way in, and
 * every string starts null.
 */
package com.zenbefen.android.factory.bean;

/**
 * FinalDb row for one favourite.
 */
public class FavorBean {
    private int id;
    /**
     * Both ids are held as strings, so any numeric meaning is left to the callers.
     */
    private String data_id;
    private String module_id;
    private String title;
    /**
     * pic1 to pic3 are three fixed slots rather than a list. An absent picture is simply null, and
     * a fourth picture has nowhere to go.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    /**
     * count is also a string, so callers must parse it before they do any arithmetic with it.
     */
    private String count;
    private String save_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
