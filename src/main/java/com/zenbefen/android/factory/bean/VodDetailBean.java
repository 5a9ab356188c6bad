/*
 * Carries one item's detail record as plain fields with getters and setters: ids, title and name,
 * times, links, counters, a video address with an audio flag and a duration, a width-height ratio
 * and three picture addresses. It extends BaseBean and adds these fields to whatever that class
 * holds. Every value except the ratio is kept as the text it was set with. Nothing is parsed,
 * checked or defaulted here, so a field that was never set reads as null, or as 0 for the ratio.
 */
package com.zenbefen.android.factory.bean;

public class VodDetailBean extends BaseBean {
    private String id;
    private String column_id;
    private String content_fromid;
    private String title;
    private String name;
    private String module_id;
    /**
     * Times are kept as the given text; this class never parses, formats or compares them.
     */
    private String publish_time;
    private String update_time;
    private String content_url;
    private String outlink;
    /**
     * The share, click and comment counts are held as text, so a caller must parse them and handle
     * null or non-numeric values before doing any arithmetic.
     */
    private String share_num;
    private String click_num;
    private String comment_num;
    private String video;
    /**
     * The audio flag is a String, not a boolean, so callers compare the text and must allow for
     * null when it was never set.
     */
    private String is_audio;
    /**
     * The duration is text too; this class fixes no unit or format for it.
     */
    private String duration;
    /**
     * The ratio pair is the only numeric data and both values start at 0, so code that divides one
     * by the other must check for zero first.
     */
    private int ratioWidth;
    private int ratioHeight;
    /**
     * The three picture addresses are independent of each other, and any of them may be null.
     */
    private String logo;
    private String indexpic;
    private String icon;
    private String content_update_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public void setContent_fromid(String content_fromid) {
        this.content_fromid = content_fromid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getIs_audio() {
        return is_audio;
    }

    public void setIs_audio(String is_audio) {
        this.is_audio = is_audio;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public void setRatioWidth(int ratioWidth) {
        this.ratioWidth = ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setRatioHeight(int ratioHeight) {
        this.ratioHeight = ratioHeight;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent_update_time() {
        return content_update_time;
    }

    public void setContent_update_time(String content_update_time) {
        this.content_update_time = content_update_time;
    }
}
