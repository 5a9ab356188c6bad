/*
 * Mutable description of one column tag: id, name, title, a link url, a colour, an index picture
 * and a haveSecondColumn marker. All values are strings that start null and change only through
 * setters.
 */
package com.zenbefen.android.factory.bean;

public class TagBean {
    private String id;
    private String name;
    private String title;
    private String linkUrl;
    /**
     * color is stored as raw text, with no check on its format.
     */
    private String color;
    private String indexpic;
    /**
     * haveSecondColumn is a string, not a boolean, so callers decide it by comparing text.
     */
    private String haveSecondColumn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getHaveSecondColumn() {
        return haveSecondColumn;
    }

    public void setHaveSecondColumn(String haveSecondColumn) {
        this.haveSecondColumn = haveSecondColumn;
    }
}
