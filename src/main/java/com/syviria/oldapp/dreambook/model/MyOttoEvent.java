package com.syviria.oldapp.dreambook.model;

/**
 * Posted on MyOttoBus when the user's info was (or could not be) fetched again: success
 * reloads the "my" page, refreshRedDot the message dot; updateOther names who asked.
 */
public class MyOttoEvent {

    private boolean mSuccess;
    private boolean mStartGetInfo;
    private boolean mRefreshRedDot;
    private String mUpdateOther;
    private int mGetCoinType;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public boolean isStartGetInfo() {
        return mStartGetInfo;
    }

    public void setStartGetInfo(boolean startGetInfo) {
        mStartGetInfo = startGetInfo;
    }

    public boolean isRefreshRedDot() {
        return mRefreshRedDot;
    }

    public void setRefreshRedDot(boolean refreshRedDot) {
        mRefreshRedDot = refreshRedDot;
    }

    public String getUpdateOther() {
        return mUpdateOther;
    }

    public void setUpdateOther(String updateOther) {
        mUpdateOther = updateOther;
    }

    /** 1 after a registration reward, 2 after the other gift activity */
    public int getGetCoinType() {
        return mGetCoinType;
    }

    public void setGetCoinType(int getCoinType) {
        mGetCoinType = getCoinType;
    }
}
