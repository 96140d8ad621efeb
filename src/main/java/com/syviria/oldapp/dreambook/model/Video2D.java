/*
 * Holds a video action's settings in mutable fields. ARUtil.responseEvent hands it to the reader's
 * showVideo, and noResponseEvent hands it to hideVideo.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A video action: the resource videoID from startTime to endTime, or an address when the store source is 2.
 */
public class Video2D extends BaseAction {
    private String mVideoID;
    private String mShowType;
    private float mStartTime;
    /**
     * Starts at -1, the value ARUtil.canMediaPlay treats as play to the end. With a start of 2 on
     * a 10000 ms medium, playback runs from 2000 ms to 10000 ms.
     */
    private float mEndTime = -1;
    /**
     * An int code; per the class comment, 2 means the address in mResStoreResNameUrl is used
     * instead of the id.
     */
    private int mResStoreSource;
    private String mResStoreResNameUrl;

    public String getVideoID() {
        return mVideoID;
    }

    public void setVideoID(String videoID) {
        mVideoID = videoID;
    }

    public String getShowType() {
        return mShowType;
    }

    public void setShowType(String showType) {
        mShowType = showType;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    public void setEndTime(float endTime) {
        mEndTime = endTime;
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
