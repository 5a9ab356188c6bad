/*
 * Holds the full detail of one news item as a Serializable bean: text fields for content and
 * metadata, two integer ratio values, a string array, and a list of NewsBean entries for the items
 * inside a special. Getters and setters pass values straight through, returning the same array and
 * list objects that were stored.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetailBean implements Serializable {
    /**
     * Kept at 1 so existing serialized details still load; changing it breaks reading them back.
     */
    private static final long serialVersionUID = 1L;
    private String module_id;
    private String indexpic;
    private String brief;
    private String video_url;
    private String content_id;
    private String keywords;
    private String id;
    private String title;
    private String content;
    private String column_id;
    private String publish_time;
    private String source;
    /**
     * comm_num and duration are text even though they look numeric, so callers must parse them and
     * allow for null.
     */
    private String comm_num;
    /**
     * ratio_width and ratio_height default to 0 when never set, so any division by either needs a
     * zero check; with 16 and 9, height over width gives 0.5625.
     */
    private int ratio_width;
    private int ratio_height;
    private String duration;
    /**
     * content_material_list, a string, and material, an array, are stored independently; setting
     * one does not fill the other.
     */
    private String content_material_list;
    private String[] material;
    private String column_name;
    /**
     * 分享URL地址
     */
    private String content_url;
    /**
     * 专题中的新闻内容
     */
    private ArrayList<NewsBean> specialData;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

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

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getComm_num() {
        return comm_num;
    }

    public void setComm_num(String comm_num) {
        this.comm_num = comm_num;
    }

    public String getContent_material_list() {
        return content_material_list;
    }

    public void setContent_material_list(String content_material_list) {
        this.content_material_list = content_material_list;
    }

    /**
     * Returns the stored array itself, so writes into it change the bean.
     */
    public String[] getMaterial() {
        return material;
    }

    public void setMaterial(String[] material) {
        this.material = material;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Null until set, so callers must check before iterating.
     */
    public ArrayList<NewsBean> getSpecialData() {
        return specialData;
    }

    public void setSpecialData(ArrayList<NewsBean> specialData) {
        this.specialData = specialData;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getRatio_width() {
        return ratio_width;
    }

    public void setRatio_width(int ratio_width) {
        this.ratio_width = ratio_width;
    }

    public int getRatio_height() {
        return ratio_height;
    }

    public void setRatio_height(int ratio_height) {
        this.ratio_height = ratio_height;
    }

}
