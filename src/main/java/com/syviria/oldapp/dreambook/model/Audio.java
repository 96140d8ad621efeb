/*
 * Carries the settings of one audio action as a plain bean on top of BaseAction's shared fields:
 * two ids, a time range, and custom, track-event and loop flags. Nothing here checks the range, so
 * the player reading it has to handle an end before the start.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * An audio action: the resource audioID plays from startTime to endTime (seconds, -1: to its end).
 */
public class Audio extends BaseAction {
    private String mAudioID;
    private String mUniqueAudioID;
    /**
     * Defaults to 0, the start of the resource.
     */
    private float mStartTime;
    /**
     * Defaults to -1, so an action built without an end time plays to the end of the resource.
     */
    private float mEndTime = -1;
    private boolean mCustom;
    private boolean mFromTrackEvent;
    /**
     * False by default, so an action that never sets it plays once.
     */
    private boolean mLoop;

    public String getAudioID() {
        return mAudioID;
    }

    public void setAudioID(String audioID) {
        mAudioID = audioID;
    }

    public String getUniqueAudioID() {
        return mUniqueAudioID;
    }

    public void setUniqueAudioID(String uniqueAudioID) {
        mUniqueAudioID = uniqueAudioID;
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

    public boolean isCustom() {
        return mCustom;
    }

    public void setCustom(boolean custom) {
        mCustom = custom;
    }

    public boolean isFromTrackEvent() {
        return mFromTrackEvent;
    }

    public void setFromTrackEvent(boolean fromTrackEvent) {
        mFromTrackEvent = fromTrackEvent;
    }

    public boolean isLoop() {
        return mLoop;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }
}
