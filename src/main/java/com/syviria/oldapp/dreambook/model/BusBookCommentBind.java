package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;

/**
 * Bus event: comments of the pending queue that the server has taken, with their ids.
 */
public class BusBookCommentBind {

    private ArrayList<BookCommentBind> bookCommentBindList;

    public ArrayList<BookCommentBind> getBookCommentBindList() {
        return bookCommentBindList;
    }

    public void setBookCommentBindList(ArrayList<BookCommentBind> bookCommentBindList) {
        this.bookCommentBindList = bookCommentBindList;
    }
}
