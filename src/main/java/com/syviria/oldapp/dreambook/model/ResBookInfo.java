/*
 * Holds three values read from a book's file list as plain fields; the price is a double, so an
 * amount such as 9.9 may not be held exactly, and unlockType has no meaning fixed here.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * The book as its file list describes it: price, unlock type and icon.
 */
public class ResBookInfo {

    private double bookPrice;
    private int unlockType;
    private String bookIconUrl;

    public double getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(double bookPrice) {
        this.bookPrice = bookPrice;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }
}
