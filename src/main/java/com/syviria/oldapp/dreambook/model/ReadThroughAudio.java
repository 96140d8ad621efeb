/*
 * Holds one course's audio clip as plain values; the start and end times are floats with no unit
 * fixed here.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * The read-through audio of a course (config.xml courses): the resource audioID from startTime to endTime.
 */
public class ReadThroughAudio {
    private String mCourseID;
    private String mAudioID;
    private float mStartTime;
    /**
     * Starts at -1 while the start time starts at 0, so a clip whose end was never set can be told
     * apart from one that ends at 0.
     */
    private float mEndTime = -1;

    public String getCourseID() {
        return mCourseID;
    }

    public void setCourseID(String courseID) {
        mCourseID = courseID;
    }

    public String getAudioID() {
        return mAudioID;
    }

    public void setAudioID(String audioID) {
        mAudioID = audioID;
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
}
