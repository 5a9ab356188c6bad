/*
 * Describes one live channel by adding its own string fields to whatever BaseBean holds. Each
 * field has a plain getter and setter, and nothing here validates or converts the values.
 */
package com.zenbefen.android.factory.bean;

public class LiveChannelBean extends BaseBean {
    private String id;
    private String name;
    private String snap;
    private String logo;
    /**
     * The stream address is kept as a raw string; it is not checked here, so an absent value
     * reaches callers as null.
     */
    private String m3u8;

    /**
     * A flag stored as text rather than as a boolean, so callers compare the string.
     */
    private String audio_only;
    /**
     * save_time is text too, so any arithmetic on it starts with parsing.
     */
    private String save_time;
    /**
     * The current and next programme each have a time and a name held as separate strings; setting
     * one does not update the other.
     */
    private String cur_program_time;
    private String cur_program_name;
    private String next_program_time;
    private String next_program_name;
    private String copywriting_credit;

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

    public String getSnap() {
        return snap;
    }

    public void setSnap(String snap) {
        this.snap = snap;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }

    public String getAudio_only() {
        return audio_only;
    }

    public void setAudio_only(String audio_only) {
        this.audio_only = audio_only;
    }

    public String getCur_program_time() {
        return cur_program_time;
    }

    public void setCur_program_time(String cur_program_time) {
        this.cur_program_time = cur_program_time;
    }

    public String getCur_program_name() {
        return cur_program_name;
    }

    public void setCur_program_name(String cur_program_name) {
        this.cur_program_name = cur_program_name;
    }

    public String getNext_program_time() {
        return next_program_time;
    }

    public void setNext_program_time(String next_program_time) {
        this.next_program_time = next_program_time;
    }

    public String getNext_program_name() {
        return next_program_name;
    }

    public void setNext_program_name(String next_program_name) {
        this.next_program_name = next_program_name;
    }

    public String getCopywriting_credit() {
        return copywriting_credit;
    }

    public void setCopywriting_credit(String copywriting_credit) {
        this.copywriting_credit = copywriting_credit;
    }
}
