package com.syviria.oldapp.dreambook.model;

/**
 * The activation state of a book: 0 activated but not yet downloaded or read.
 */
public class BookActivation {

    private String bookGUID;
    private int activatState;

    public String getBookGUID() {
        return bookGUID;
    }

    public void setBookGUID(String bookGUID) {
        this.bookGUID = bookGUID;
    }

    public int getActivatState() {
        return activatState;
    }

    public void setActivatState(int activatState) {
        this.activatState = activatState;
    }
}
