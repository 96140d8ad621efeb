package com.syviria.oldapp.dreambook.model;

/**
 * A page of the book: its index, the marker (page image) that shows it and its course.
 */
public class Page {
    private int mPageIndex;
    private String mMarkerID;
    private String mCourseID;

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        mMarkerID = markerID;
    }

    public String getCourseID() {
        return mCourseID;
    }

    public void setCourseID(String courseID) {
        mCourseID = courseID;
    }
}
