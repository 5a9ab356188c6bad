/*
 * Serializable report tied to a map point. It holds who posted it, its text and position, a
 * category name and colour, two times, an address and two image links. Every value is a string
 * that starts null.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

public class RoadBean implements Serializable {
    private String id;
    private String uid;
    private String content;
    /**
     * The coordinates are strings, and nothing here checks that they are numeric or that both are
     * present.
     */
    private String latitude;
    private String longitude;
    private String sort_name;
    /**
     * color is kept as raw text, with no check on its format.
     */
    private String color;
    /**
     * effectTime and updateTime are separate strings, and this class never compares or orders
     * them.
     */
    private String effectTime;
    private String updateTime;
    private String address;
    /**
     * imgURI and iconURI are plain strings, not URI objects, so nothing validates them when they
     * are set.
     */
    private String imgURI;
    private String iconURI;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSort_name() {
        return sort_name;
    }

    public void setSort_name(String sort_name) {
        this.sort_name = sort_name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImgURI() {
        return imgURI;
    }

    public void setImgURI(String imgURI) {
        this.imgURI = imgURI;
    }

    public void setIconURI(String iconURI) {
        this.iconURI = iconURI;
    }
}
