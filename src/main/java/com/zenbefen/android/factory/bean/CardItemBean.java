/*
 * Describes one card: content and module ids, texts, an outlink, a css id, a read flag and its
 * pictures, which are one index picture plus a list of child pictures. It is Serializable, so it
 * and its CardPicBean pictures can travel in an intent or Bundle.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;
import java.util.List;

public class CardItemBean implements Serializable {
    private String content_id;
    private String cardId;
    private String module_id;
    private String module_name;
    private String title;
    private String brief;
    private String outlink;
    private String cssid;
    /**
     * Stays false until setRead is called, so a new card counts as unread.
     */
    private boolean read;
    private CardPicBean indexpic;
    /**
     * setChilds_data keeps the caller's list; for serialization it must be a Serializable List
     * such as ArrayList.
     */
    private List<CardPicBean> childs_data;

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    /**
     * cardId and module_name have setters only in this class.
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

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

    public String getCssid() {
        return cssid;
    }

    public void setCssid(String cssid) {
        this.cssid = cssid;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public CardPicBean getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(CardPicBean indexpic) {
        this.indexpic = indexpic;
    }

    public List<CardPicBean> getChilds_data() {
        return childs_data;
    }

    public void setChilds_data(List<CardPicBean> childs_data) {
        this.childs_data = childs_data;
    }
}
