/*
 * Mutable record of one sign-up event. It holds how the event is shown, its status and three is_
 * switches, a url, a process text with its own status, and a prize. Every value is a string that
 * starts null.
 */
package com.zenbefen.android.factory.bean;

public class SignUpBean {
    private String id;
    private String title;
    private String brief;
    private String status;
    /**
     * The is_ values are strings rather than booleans, so the caller decides whether each is true
     * by comparing text.
     */
    private String is_login;
    private String is_verifycode;
    private String is_credit;
    private String url;
    /**
     * process and process_status are independent strings, and nothing here ties a status to the
     * process text.
     */
    private String process;
    private String process_status;
    private String prize;
    private String indexpic;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIs_login(String is_login) {
        this.is_login = is_login;
    }

    public void setIs_verifycode(String is_verifycode) {
        this.is_verifycode = is_verifycode;
    }

    public void setIs_credit(String is_credit) {
        this.is_credit = is_credit;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setProcess_status(String process_status) {
        this.process_status = process_status;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }
}
