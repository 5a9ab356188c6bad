/*
 * Mutable config entry made of strings: a type, a url, an opened value, display text and two hint
 * texts. All of them start null.
 */
package com.zenbefen.android.factory.bean;

public class UserConfigBean {
    /**
     * type is free text, and nothing here limits it to known values.
     */
    private String type;
    private String url;
    /**
     * opened is a string, not a boolean, so whether it counts as on depends on the text a caller
     * compares it with.
     */
    private String opened;
    private String text;
    private String password_hint;
    private String member_name_hint;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOpened() {
        return opened;
    }

    public void setOpened(String opened) {
        this.opened = opened;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPassword_hint() {
        return password_hint;
    }

    public void setPassword_hint(String password_hint) {
        this.password_hint = password_hint;
    }

    public String getMember_name_hint() {
        return member_name_hint;
    }

    public void setMember_name_hint(String member_name_hint) {
        this.member_name_hint = member_name_hint;
    }
}
