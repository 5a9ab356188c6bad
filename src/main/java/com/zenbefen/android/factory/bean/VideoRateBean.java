/*
 * One selectable stream variant: a playlist link in m3u8, plus a name and a stream_name string.
 * LiveProgramBean holds a list of these.
 */
package com.zenbefen.android.factory.bean;

public class VideoRateBean {
    private String m3u8;
    private String name;
    private String stream_name;

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_name() {
        return stream_name;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }
}
