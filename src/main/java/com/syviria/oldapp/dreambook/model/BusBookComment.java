package com.syviria.oldapp.dreambook.model;

import java.util.List;

/**
 * Bus event: the comment list of a book as another screen now has it.
 */
public class BusBookComment {

    private List<BookComment> bookCommentList;

    public List<BookComment> getBookCommentList() {
        return bookCommentList;
    }

    public void setBookCommentList(List<BookComment> bookCommentList) {
        this.bookCommentList = bookCommentList;
    }
}
