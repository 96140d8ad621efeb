package com.syviria.oldapp.dreambook.model;

/**
 * The server id given to a comment that was first kept only on this device (client uuid).
 */
public class BookCommentBind {

    private int BCId;
    private String BCClientId;

    public int getBCId() {
        return BCId;
    }

    public void setBCId(int BCId) {
        this.BCId = BCId;
    }

    public String getBCClientId() {
        return BCClientId;
    }

    public void setBCClientId(String BCClientId) {
        this.BCClientId = BCClientId;
    }
}
