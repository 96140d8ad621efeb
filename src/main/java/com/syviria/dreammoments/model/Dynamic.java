package com.syviria.dreammoments.model;

/**
 * A post of the dream circle: who wrote it and what.
 */
public class Dynamic {

    private String userName;
    private String content;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
