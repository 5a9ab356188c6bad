/*
 * Mutable record of one chat message in a live session. It holds who sent it and when, its text,
 * an optional position, image links and an optional audio clip. Every value is a string or a list
 * that starts null.
 */
package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

public class LiveInteractiveMessageBean {
    private String id;
    private String session_id;
    private String send_uid;
    private String send_uname;
    private String send_time;
    private String message;
    /**
     * Longitude and latitude are separate strings. Nothing here checks that both are set together
     * or that they parse as numbers.
     */
    private String longitude;
    private String latitude;
    private String send_uavatar;
    /**
     * The image list reference is kept and handed back without a copy, so a caller that edits the
     * returned list edits this message's list.
     */
    private ArrayList<String> imgs;
    private String audio_url;
    /**
     * The duration is a string, so its unit and any numeric use are up to the caller.
     */
    private String audio_duration;

    public void setId(String id) {
        this.id = id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSend_uid() {
        return send_uid;
    }

    public void setSend_uid(String send_uid) {
        this.send_uid = send_uid;
    }

    public String getSend_uname() {
        return send_uname;
    }

    public void setSend_uname(String send_uname) {
        this.send_uname = send_uname;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSend_uavatar() {
        return send_uavatar;
    }

    public void setSend_uavatar(String send_uavatar) {
        this.send_uavatar = send_uavatar;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(String audio_duration) {
        this.audio_duration = audio_duration;
    }
}
