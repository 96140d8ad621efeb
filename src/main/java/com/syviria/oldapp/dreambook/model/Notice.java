/*
 * Holds one notice as plain values behind getters and setters whose names keep the m prefix, such
 * as getmSendTime and setmHasread; nothing here converts or checks what is stored.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A notice to the user: its sender, send time ("yyyy-MM-dd HH:mm:ss"), title and read state
 * (2 read, 1 unread).
 */
public class Notice {

    private int mNoticeId;
    private String mSenderName;
    private String mSenderIcon;
    /**
     * Kept as text in the pattern the class comment gives; code that orders or shows notices by
     * time must parse it with that same pattern.
     */
    private String mSendTime;
    private String mMessageTitle;
    /**
     * Starts at 0, which is neither the read nor the unread value, until setmHasread is called.
     */
    private int mHasread;

    public int getmNoticeId() {
        return mNoticeId;
    }

    public void setmNoticeId(int noticeId) {
        mNoticeId = noticeId;
    }

    public String getmSenderName() {
        return mSenderName;
    }

    public void setmSenderName(String senderName) {
        mSenderName = senderName;
    }

    public String getmSenderIcon() {
        return mSenderIcon;
    }

    public void setmSenderIcon(String senderIcon) {
        mSenderIcon = senderIcon;
    }

    public String getmSendTime() {
        return mSendTime;
    }

    public void setmSendTime(String sendTime) {
        mSendTime = sendTime;
    }

    public String getmMessageTitle() {
        return mMessageTitle;
    }

    public void setmMessageTitle(String messageTitle) {
        mMessageTitle = messageTitle;
    }

    public int getmHasread() {
        return mHasread;
    }

    public void setmHasread(int hasread) {
        mHasread = hasread;
    }
}
