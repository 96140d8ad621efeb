package com.syviria.user.model.entity;

/**
 * The user's VIP state (/user/info): vipFlag 1 while a VIP, with its start and end dates
 * ("yyyy-MM-dd HH:mm:ss"); hasPresent 1 while gifted VIP days wait to be claimed.
 */
public class UserInfo {
    private int vipFlag;
    private int hasPresent;
    private String startDate;
    private String endDate;

    public int getVipFlag() {
        return vipFlag;
    }

    public int getHasPresent() {
        return hasPresent;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
