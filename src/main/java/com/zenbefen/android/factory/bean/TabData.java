/*
 * The constructor sets the title and tag once, and nothing changes them afterwards.
 */
package com.zenbefen.android.factory.bean;

/**
 * One tab: its title and what it stands for (a TagBean, a column id, a module map...).
 */
public class TabData {
    private String title;
    private Object tag;

    public TabData(String title, Object tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The cast is unchecked, so if a caller assigns the tag to the wrong type, the
     * ClassCastException surfaces at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getTag() {
        return (T) tag;
    }
}
