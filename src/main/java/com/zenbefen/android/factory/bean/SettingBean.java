/*
 * Holds one about text string, which is null until its setter is called.
 */
package com.zenbefen.android.factory.bean;

public class SettingBean {
    private String about;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }
}
