/*
 * Holds one comment as plain strings: who wrote it (user name, nick name, avatar), what it says
 * and when it was published. Every field starts null and changes only through its setter, so any
 * getter may return null.
 */
package com.zenbefen.android.factory.bean;

public class CommentBean {
    private String userName;
    private String nickName;
    private String avatar;
    private String content;
    /**
     * The publish time is kept as a raw string, and nothing here parses it or checks its format.
     */
    private String pubTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }
}
