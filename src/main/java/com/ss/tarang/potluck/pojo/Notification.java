/*
 * Plain holder for a notification's title, message text and type string, with getters and setters
 * and no other behaviour.
 */
package com.ss.tarang.potluck.pojo;

public class Notification {

    /**
     * These defaults never survive construction, because the only constructor overwrites all three
     * fields, even with null arguments.
     */
    public String nTitle = "PotLuck", nMsg = "Empty msg", type = "CD";

    public Notification(String nTitle, String nMsg, String type) {
        this.nTitle = nTitle;
        this.nMsg = nMsg;
        this.type = type;
    }

    public String getnTitle() {
        return nTitle;
    }

    public void setnTitle(String nTitle) {
        this.nTitle = nTitle;
    }

    public String getnMsg() {
        return nMsg;
    }

    public void setnMsg(String nMsg) {
        this.nMsg = nMsg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
