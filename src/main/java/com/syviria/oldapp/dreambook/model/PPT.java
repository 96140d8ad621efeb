package com.syviria.oldapp.dreambook.model;

/**
 * A slide show action: the id names its resource.
 */
public class PPT extends BaseAction {
    private String mMPPTID;

    public String getmPPTID() {
        return mMPPTID;
    }

    public void setMPPTID(String mPPTID) {
        mMPPTID = mPPTID;
    }
}
