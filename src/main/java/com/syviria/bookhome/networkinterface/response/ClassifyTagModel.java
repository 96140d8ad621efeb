package com.syviria.bookhome.networkinterface.response;

/**
 * A tag of a category and how many books of the catalogue carry it.
 */
public class ClassifyTagModel {
    private int tagId;
    private String tagName;
    private int bookCount;

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public int getBookCount() {
        return bookCount;
    }
}
