/*
 * Models one news item for lists: strings for ids, titles, links and authorship, one ImageData
 * plus a list of ImageData, and two local flags. It can cross component boundaries in two ways, as
 * a Parcelable through CREATOR and writeToParcel, or through Java serialization, and the two carry
 * different sets of fields. The parcel form holds only eleven of the values, so its read and write
 * methods must keep the same order.
 */
package com.zenbefen.android.factory.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 用于每一条新闻解析
 */
public class NewsBean implements Parcelable, Serializable {
    /**
     * isRead and isSlide are set only through their setters and default to false.
     */
    private boolean isRead;
    private boolean isSlide;
    private String id;
    private String title;
    private String brief;
    private String module_id;
    private String outlink;// 外链地址

    /**
     * 新闻列表中的是否含有图集或视频
     */
    private String is_have_content_tuji;
    private String is_have_content_video;

    private String content_fromid;
    /**
     * Java serialization of this bean requires ImageData to be serializable as well, for both img
     * and child_datas.
     */
    private ImageData img;
    private List<ImageData> child_datas;

    private String keywords;
    private String sub_title;
    private String source;

    /**
     * 作者
     */
    private String publish_user;
    private String create_user;

    private String column_name;//专栏
    /**
     * publish_time is kept as text and is not part of the parcel form.
     */
    private String publish_time;

    /**
     * 标识
     */
    private String cssid;

    public boolean isSlide() {
        return isSlide;
    }

    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getContent_fromid() {
        return content_fromid;
    }

    public void setContent_fromid(String content_fromid) {
        this.content_fromid = content_fromid;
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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public ImageData getImg() {
        return img;
    }

    /**
     * Returns the child_datas list itself, the same field that setChild_datas assigns.
     */
    public List<ImageData> getImages() {
        return child_datas;
    }

    public void setImg(ImageData img) {
        this.img = img;
    }

    public void setChild_datas(List<ImageData> child_datas) {
        this.child_datas = child_datas;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public String getIs_have_content_tuji() {
        return is_have_content_tuji;
    }

    public void setIs_have_content_tuji(String is_have_content_tuji) {
        this.is_have_content_tuji = is_have_content_tuji;
    }

    public String getIs_have_content_video() {
        return is_have_content_video;
    }

    public void setIs_have_content_video(String is_have_content_video) {
        this.is_have_content_video = is_have_content_video;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            // Fields that writeToParcel does not write, such as img, isRead, isSlide, cssid,
            // source and publish_time, come back null or false on the new object.
            NewsBean newBean = new NewsBean();
            newBean.id = in.readString();
            newBean.title = in.readString();
            newBean.brief = in.readString();
            newBean.module_id = in.readString();
            newBean.outlink = in.readString();
            // The ImageData class loader lets the list elements be rebuilt as their own type; a
            // null list written by writeList reads back as null.
            newBean.child_datas = in.readArrayList(ImageData.class.getClassLoader());
            newBean.keywords = in.readString();
            newBean.sub_title = in.readString();
            newBean.create_user = in.readString();
            newBean.is_have_content_tuji = in.readString();
            newBean.is_have_content_video = in.readString();
            return newBean;
        }

        @Override
        public NewsBean[] newArray(int size) {
            // Only allocates the array; the framework fills its slots.
            return new NewsBean[size];
        }

    };

    /**
     * Writes eleven values in a fixed order that createFromParcel reads back one for one;
     * inserting a field in only one of the two methods shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(brief);
        dest.writeString(module_id);
        dest.writeString(outlink);
        // writeList can only write elements the parcel supports, so the ImageData entries must be
        // parcelable or serializable.
        dest.writeList(child_datas);
        dest.writeString(keywords);
        dest.writeString(sub_title);
        dest.writeString(create_user);
        dest.writeString(is_have_content_tuji);
        dest.writeString(is_have_content_video);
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

    public String getCssid() {
        return cssid;
    }

    public void setCssid(String cssid) {
        this.cssid = cssid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublish_user() {
        return publish_user;
    }

    public void setPublish_user(String publish_user) {
        this.publish_user = publish_user;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

}
