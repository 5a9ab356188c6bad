/*
 * Serializable record of one on-demand item. It holds how it is named and shown, where it links,
 * when it was updated and published, keywords, an audio marker, a video link and a duration. Every
 * value is a string that starts null and changes only through its setter.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;

public class VodBean implements Serializable {
    private String id;
    private String name;
    /**
     * name and title are separate strings, and nothing keeps them equal, so callers choose which
     * to show.
     */
    private String title;
    private String outlink;
    /**
     * content_update_time and publish_time are unparsed strings, and they are not ordered against
     * each other here.
     */
    private String content_update_time;
    private String keywords;
    /**
     * is_audio is a string flag, so whether the item is audio is decided by comparing its text.
     */
    private String is_audio;
    private String icon;
    private String publish_time;
    private String video;
    /**
     * duration is text, so its unit and any numeric use belong to the caller.
     */
    private String duration;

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

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public String getContent_update_time() {
        return content_update_time;
    }

    public void setContent_update_time(String content_update_time) {
        this.content_update_time = content_update_time;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getIs_audio() {
        return is_audio;
    }

    public void setIs_audio(String is_audio) {
        this.is_audio = is_audio;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
