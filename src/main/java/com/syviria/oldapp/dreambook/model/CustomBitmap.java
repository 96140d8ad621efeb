package com.syviria.oldapp.dreambook.model;

import android.graphics.Bitmap;

/**
 * A thumbnail of the page gallery: its index in the gallery, the page it shows ("3", or "3-1" for the first page added after page 3) and its picture.
 */
public class CustomBitmap {
    private int mMarkerIndex;
    private String mPageIndex;
    private String mCardPageIndex;
    private Bitmap mBitmap;

    public CustomBitmap(int markerIndex, String pageIndex, Bitmap bitmap) {
        mMarkerIndex = markerIndex;
        mPageIndex = pageIndex;
        mCardPageIndex = pageIndex;
        mBitmap = bitmap;
    }

    public int getMarkerIndex() {
        return mMarkerIndex;
    }

    public void setMarkerIndex(int markerIndex) {
        mMarkerIndex = markerIndex;
    }

    public String getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(String pageIndex) {
        mPageIndex = pageIndex;
    }

    public String getCardPageIndex() {
        return mCardPageIndex;
    }

    public void setCardPageIndex(String cardPageIndex) {
        mCardPageIndex = cardPageIndex;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
