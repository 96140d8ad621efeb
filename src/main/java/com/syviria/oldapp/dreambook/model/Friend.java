package com.syviria.oldapp.dreambook.model;

/**
 * The writer of private messages to the user: id (0 for the app's own), name and avatar.
 */
public class Friend {

    private int mUserId;
    private String mUserName;
    private String mUserIcon;

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int userId) {
        mUserId = userId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String userName) {
        mUserName = userName;
    }

    public String getmUserIcon() {
        return mUserIcon;
    }

    public void setmUserIcon(String userIcon) {
        mUserIcon = userIcon;
    }
}
