package com.syviria.oldapp.dreambook.model;

/**
 * The download of one book as the download listeners see it.
 */
public class LoadInfor {

    private String bookGUID;
    private long bookSize;
    private int loadState;
    /** 1 when the book has a second part on this device */
    private int partNum;

    public String getBookGUID() {
        return bookGUID;
    }

    public void setBookGUID(String bookGUID) {
        this.bookGUID = bookGUID;
    }

    public long getBookSize() {
        return bookSize;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }
}
