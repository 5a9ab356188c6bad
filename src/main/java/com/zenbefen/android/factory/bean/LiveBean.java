/*
 * Mutable description of one live channel: who and what it is, where its stream is, what is on now
 * and its logo, plus an audio-only marker. All values are strings that start null and change only
 * through setters.
 */
package com.zenbefen.android.factory.bean;

public class LiveBean {
    private String id;
    private String module_id;
    private String name;
    /**
     * audio_only is a string flag, not a boolean, so callers decide whether it is true by
     * comparing its text.
     */
    private String audio_only;
    private String outlink;
    private String program;
    /**
     * time is kept exactly as given, without any parsing.
     */
    private String time;
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudio_only() {
        return audio_only;
    }

    public void setAudio_only(String audio_only) {
        this.audio_only = audio_only;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
