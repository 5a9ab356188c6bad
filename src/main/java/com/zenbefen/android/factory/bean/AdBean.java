/*
 * Holds one ad: its link, type, time and material, all as strings; link has a setter but no getter
 * here.
 */
package com.zenbefen.android.factory.bean;

public class AdBean {
    private String link;
    private String type;
    private String time;
    private String material;

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }
}
