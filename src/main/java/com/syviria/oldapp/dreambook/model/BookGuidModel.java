package com.syviria.oldapp.dreambook.model;

/**
 * A book of the recommended list (URLS.RECOMMEND_BOOK_LIST): its GUID and its place in the list.
 */
public class BookGuidModel {
    private String mBookGuid;
    private int mIndex;

    public String getBookGuid() {
        return mBookGuid;
    }

    public void setBookGuid(String bookGuid) {
        mBookGuid = bookGuid;
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
