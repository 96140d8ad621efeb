package com.syviria.oldapp.dreambook.model;

/**
 * A page image of the book (markers/...): its id, its file, the folder of its resources and the page it shows.
 */
public class Marker {
    private String mMarkerID;
    private String mPath;
    private String mFolderName;
    private Vector2D mRegion;
    private Page mPage;

    /** the index of the page it shows, -1 without one */
    public int getPageIndex() {
        return mPage == null ? -1 : mPage.getPageIndex();
    }

    public void setMarkerId(String markerID) {
        mMarkerID = markerID;
    }

    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        mMarkerID = markerID;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        mFolderName = folderName;
    }

    public Vector2D getRegion() {
        return mRegion;
    }

    public void setRegion(Vector2D region) {
        mRegion = region;
    }

    public Page getPage() {
        return mPage;
    }

    public void setPage(Page page) {
        mPage = page;
    }
}
