/*
 * Mutable holder for one content item, shown with a title, a brief, an outlink and an index
 * picture; all four are strings that start null.
 */
package com.zenbefen.android.factory.bean;

public class DataBean {
    private String title;
    private String brief;
    /**
     * The outlink is stored exactly as given, and nothing here checks that it is a usable address.
     */
    private String outlink;
    private String indexpic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }
}
