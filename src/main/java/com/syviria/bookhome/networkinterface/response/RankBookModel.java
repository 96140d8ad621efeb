package com.syviria.bookhome.networkinterface.response;

/**
 * A book of the hot ranking and how often it was read.
 */
public class RankBookModel {
    private String bookGuid;
    private String bookName;
    private String bookIcon;
    private int readCount;

    public String getBookGuid() {
        return bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public int getReadCount() {
        return readCount;
    }
}
