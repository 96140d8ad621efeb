package com.syviria.oldapp.dreambook.model;

/**
 * OttoBus event: the book of this GUID no longer waits for an update; the shelf drops its
 * update state and hides the update dot when no other book waits.
 */
public class BusShelfUpdatePoint {

    private final String mGuid;

    public BusShelfUpdatePoint(String guid) {
        mGuid = guid;
    }

    public String getGuid() {
        return mGuid;
    }
}
