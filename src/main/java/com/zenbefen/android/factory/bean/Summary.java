/*
 * Mutable item with an id, a title, content, an outLink and a moduleId, all strings that start
 * null. SpecialBean keeps an array of these, and SpecialSlideBean keeps a list.
 */
package com.zenbefen.android.factory.bean;

public class Summary {
    private String id;
    private String title;
    private String content;
    /**
     * outLink is stored exactly as given and is not checked to be an address.
     */
    private String outLink;
    private String moduleId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOutLink() {
        return outLink;
    }

    public void setOutLink(String outLink) {
        this.outLink = outLink;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
