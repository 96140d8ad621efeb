package com.syviria.oldapp.dreambook.model;

/**
 * A link that opened the app from outside: the book's GUID and its key (type).
 */
public class ExternalLinkInfo {

    private String guid;
    private String key;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
