package com.syviria.oldapp.dreambook.model;

/**
 * A book that the user made (the backend's DIY list): its GUID and state, 2 taken off the
 * store, 3 no longer there.
 */
public class DIYBook {

    private String bookGUID;
    private int bookStatus;

    public String getBookGUID() {
        return bookGUID;
    }

    public void setBookGUID(String bookGUID) {
        this.bookGUID = bookGUID;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }
}
