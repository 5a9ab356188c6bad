/*
 * Holds the display data of one content item as String, boolean, ImageData and list fields. These
 * cover text such as title, brief, subTitle, keyWords, source and time, one main image plus a list
 * of child images, a list of image strings, and 0/1 flags for attached video and picture sets.
 * Each field has one getter, and each getter takes an Object argument.
 */
package com.zenbefen.android.factory.bean;

import java.util.List;

public class ViewDataMapping {
	private String id;
	private String brief;// 简介
	private String title;// 标题
	private String groupName;
	/**
	 * Returned as is by getModuleid.
	 */
	private String modualid;
	private String cssid;
	private String outlink;
	/**
	 * Primitive flags, false until assigned; getRead and isSlide return them.
	 */
	private boolean read;
	private boolean isSlide;// 是否循环滚动
	/**
	 * The single main image, kept apart from childs; getImg and getChilds return the two
	 * independently, and each is null until assigned.
	 */
	private ImageData img;
	private List<ImageData> childs;
	private String publishTimeAndSource;
	private String audioOnly;
	private String logo;
	private String time;
	private String uname;
	private String replay;
	private String videoLog;
	private String photoLog;
	private String indexPic;
	/**
	 * List of image strings, separate from the ImageData entries in childs.
	 */
	private List<String> imgList;
	private String keyWords ;
	private String source;
	private String play;
	private String sign;
	private String type;
    private String is_have_content_video; //0 没有视频，1有视频
    private String is_have_content_tuji;  //0 没有 图集， 1 有图集
	private String publish_user;
    private String subTitle;
    /**
     * Returned by getConent_fromid.
     */
    private String content_fromid;

    public String getPublish_user(Object obj) {
        return publish_user;
    }

    public String getSource(Object obj) {
        return source;
    }

    public String getType(Object obj) {
        return type;
    }

    public String getTitle(Object obj) {
        return title;
    }

    public String getPlay(Object obj) {
        return play;
    }

    public String getBrief(Object obj) {
        return brief;
    }

    public String getModuleid(Object obj) {
        return modualid;
    }

    public String getOutlink(Object obj) {
        return outlink;
    }

    public String getId(Object obj) {
        return id;
    }

    /**
     * Returns the primitive read flag, so an unassigned value reads as false rather than null.
     */
    public boolean getRead(Object obj) {
        return read;
    }

    public String getGroupName(Object obj) {
        return groupName;
    }

    /**
     * Returns the isSlide field, which shares this method's name; false unless assigned.
     */
    public boolean isSlide(Object obj) {
        return isSlide;
    }

    public ImageData getImg(Object obj) {
        return img;
    }

    public List<ImageData> getChilds(Object obj) {
        return childs;
    }

    public void setGroupName(Object o, String value) {
    }

    public String getPublishTimeAndSource(Object obj) {
        return publishTimeAndSource;
    }

    public void setPublishTimeAndSource(Object o, String publishTimeAndSource) {
    }

    public String getCssid(Object obj) {
        return cssid;
    }

    public void setCssid(Object o, String value) {
    }

    public String getAudioOnly(Object obj) {
        return audioOnly;
    }

    public String getLogo(Object obj) {
        return logo;
    }

    public String getTime(Object obj) {
        return time;
    }

    public String getUname(Object obj) {
        return uname;
    }

    public String getReplay(Object obj) {
        return replay;
    }

    public String getVideoLog(Object obj) {
        return videoLog;
    }

    public String getPhotoLog(Object obj) {
        return photoLog;
    }

    public String getIndexPic(Object obj) {
        return indexPic;
    }

    public List<String> getImgList(Object obj) {
        return imgList;
    }

    public String getKeyWords(Object obj) {
        return keyWords;
    }

    public String getSign(Object obj) {
        return sign;
    }

    public String getSubTitle(Object obj) {
        return subTitle;
    }

    public String getConent_fromid(Object obj) {
        return content_fromid;
    }

    public String getIs_have_content_video(Object obj) {
        return is_have_content_video;
    }

    /**
     * Stores the value as given with no check, so any string, including null, replaces the
     * previous flag.
     */
    public void setIs_have_content_video(String is_have_content_video) {
        this.is_have_content_video = is_have_content_video;
    }

    /**
     * Returns the stored text exactly; a caller testing for the picture-set case must compare
     * against the text "1", not a number.
     */
    public String getIs_have_content_tuji(Object obj) {
        return is_have_content_tuji;
    }

    public void setIs_have_content_tuji(String is_have_content_tuji) {
        this.is_have_content_tuji = is_have_content_tuji;
    }
}
