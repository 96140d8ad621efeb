package com.syviria.oldapp.dreambook.model;

/**
 * The book that an unlock is about.
 */
public class BookInfo {

    private String GUID;

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
}
