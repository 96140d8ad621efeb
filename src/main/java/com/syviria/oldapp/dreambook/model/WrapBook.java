package com.syviria.oldapp.dreambook.model;

/**
 * Holds a book that a callback fills in.
 */
public class WrapBook {

    private Book book;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
}
