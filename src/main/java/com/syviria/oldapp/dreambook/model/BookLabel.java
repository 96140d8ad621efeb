package com.syviria.oldapp.dreambook.model;

/**
 * A tag of a book (the detail page's label row).
 */
public class BookLabel {

    private int bookLabelId;
    private String bookLabelName;

    public int getBookLabelId() {
        return bookLabelId;
    }

    public void setBookLabelId(int bookLabelId) {
        this.bookLabelId = bookLabelId;
    }

    public String getBookLabelName() {
        return bookLabelName;
    }

    public void setBookLabelName(String bookLabelName) {
        this.bookLabelName = bookLabelName;
    }
}
