/*
 * Holds one card's data as plain string fields plus a list of CardItemBean entries, with a getter
 * and setter per field and no logic. It is Serializable, so a card can be written out whole with
 * Java serialization, and that only succeeds when every element of cardItems is serializable too.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;
import java.util.List;

public class CardBean implements Serializable {

    /**
     * Fixed at 1 so saved cards stay readable; changing it makes older serialized cards fail to
     * load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String cardId;

    private String title;

    /**
     * This and the remaining scalar fields are all Strings, flags and counts alike, so callers
     * compare or parse the text and must allow for null when a value was never set.
     */
    private String is_title;

    private String validtime;

    private String contentnumber;

    private String create_time;

    private String update_time;

    private String is_html;
    private String htmltext;
    private String more_link;
    private String dingbian_outer_show;
    private String dingbian_inner_show;

    /**
     * Stored and returned as the same list reference, so changes made through the getter or to the
     * caller's list show up in the card.
     */
    private List<CardItemBean> cardItems;
    private String htmlwidth;//卡片宽度
    private String htmlheigh;//卡片高度

    /**
     * The accessors spell the size fields HtmlWidth and HtmlHeigh while the fields are htmlwidth
     * and htmlheigh, so code that maps by getter name and code that maps by field name see
     * different keys.
     */
    public String getHtmlWidth() {
        return htmlwidth;
    }

    public void setHtmlWidth(String htmlWidth) {
        this.htmlwidth = htmlWidth;
    }

    public String getHtmlHeigh() {
        return htmlheigh;
    }

    public void setHtmlHeigh(String htmlHeigh) {
        this.htmlheigh = htmlHeigh;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIs_title() {
        return is_title;
    }

    public void setIs_title(String is_title) {
        this.is_title = is_title;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public String getContentnumber() {
        return contentnumber;
    }

    public void setContentnumber(String contentnumber) {
        this.contentnumber = contentnumber;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public List<CardItemBean> getCardItems() {
        return cardItems;
    }

    public void setCardItems(List<CardItemBean> cardItems) {
        this.cardItems = cardItems;
    }

    public String getIs_html() {
        return is_html;
    }

    public void setIs_html(String is_html) {
        this.is_html = is_html;
    }

    public String getHtmltext() {
        return htmltext;
    }

    public void setHtmltext(String htmltext) {
        this.htmltext = htmltext;
    }

    public String getMore_link() {
        return more_link;
    }

    public void setMore_link(String more_link) {
        this.more_link = more_link;
    }

    public String getDingbian_outer_show() {
        return dingbian_outer_show;
    }

    public void setDingbian_outer_show(String dingbian_outer_show) {
        this.dingbian_outer_show = dingbian_outer_show;
    }

    public String getDingbian_inner_show() {
        return dingbian_inner_show;
    }

    public void setDingbian_inner_show(String dingbian_inner_show) {
        this.dingbian_inner_show = dingbian_inner_show;
    }
}
