/*
 * Mutable record of one program slot on a live channel. It holds its theme and display text,
 * playback links, several time strings and a list of alternative streams. All scalar values are
 * strings that start null.
 */
package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

public class LiveProgramBean {
    private String id;
    private String theme;
    private String display;
    private String zhi_play;
    /**
     * m3u8 is one playlist link for the whole program, while each VideoRateBean in channel_stream
     * carries its own m3u8 as well.
     */
    private String m3u8;
    /**
     * start_time, end_time, dates and stime are all plain strings, so no order or overlap between
     * them is checked here.
     */
    private String start_time;
    private String end_time;
    private String dates;
    private String stime;
    private String duration;
    /**
     * The stream list is stored and returned by reference, not copied.
     */
    private ArrayList<VideoRateBean> channel_stream;

    public void setId(String id) {
        this.id = id;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getZhi_play() {
        return zhi_play;
    }

    public void setZhi_play(String zhi_play) {
        this.zhi_play = zhi_play;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArrayList<VideoRateBean> getChannel_stream() {
        return channel_stream;
    }

    public void setChannel_stream(ArrayList<VideoRateBean> channel_stream) {
        this.channel_stream = channel_stream;
    }
}
