/*
 * Wraps one boolean. It starts false, because Java zeroes fields, and changes only through its
 * setter.
 */
package com.zenbefen.android.factory.bean;

/**
 * Play state of one chat message's audio.
 */
public class LiveInteractiveAudioBean {
    private boolean play_state;

    public boolean isPlay_state() {
        return play_state;
    }

    public void setPlay_state(boolean play_state) {
        this.play_state = play_state;
    }
}
