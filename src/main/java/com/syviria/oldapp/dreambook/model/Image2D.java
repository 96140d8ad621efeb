/*
 * Holds the data of a picture action on top of what BaseAction carries; the three fields are read
 * and written only through plain accessors, with no checks.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A picture action: the resource imageID, or an address when the store source is 2.
 */
public class Image2D extends BaseAction {
    private String mImageID;
    /**
     * Starts at 0, so an Image2D whose source was never set reads as not 2 and uses mImageID
     * rather than the address.
     */
    private int mResStoreSource;
    private String mResStoreResNameUrl;

    public String getImageID() {
        return mImageID;
    }

    public void setImageID(String imageID) {
        mImageID = imageID;
    }

    public int getResStoreSource() {
        return mResStoreSource;
    }

    public void setResStoreSource(int resStoreSource) {
        mResStoreSource = resStoreSource;
    }

    public String getResStoreResNameUrl() {
        return mResStoreResNameUrl;
    }

    public void setResStoreResNameUrl(String resStoreResNameUrl) {
        mResStoreResNameUrl = resStoreResNameUrl;
    }
}
