package com.syviria.oldapp.dreambook.model;

/**
 * Posted on OttoBus when a VIP payment ended: paid or not.
 */
public class VipPayCallbackEvent {

    private final boolean mPaySucceed;

    public VipPayCallbackEvent(boolean paySucceed) {
        mPaySucceed = paySucceed;
    }

    public boolean isPaySucceed() {
        return mPaySucceed;
    }
}
