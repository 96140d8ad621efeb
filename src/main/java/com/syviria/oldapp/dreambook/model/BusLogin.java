package com.syviria.oldapp.dreambook.model;

/**
 * Posted on OttoBus when a user has logged in: the screens reload with this user and device.
 */
public class BusLogin {

    private final int mUserId;
    private final String mDeviceId;

    public BusLogin(int userId, String deviceId) {
        mUserId = userId;
        mDeviceId = deviceId;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
