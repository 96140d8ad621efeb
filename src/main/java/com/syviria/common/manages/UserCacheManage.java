/*
 * Holds the current user's account and VIP data in one lazily created, process-wide instance. The
 * constructor reloads the user ID, header key and that user's VIP flag from
 * UserCacheSharePreference, and only the setters for those three write back to it. Publish ID,
 * present and VIP date fields live only in memory.
 */
package com.syviria.common.manages;

import com.syviria.common.utils.UserCacheSharePreference;

public class UserCacheManage {
    private static UserCacheManage manage;

    private int userId;
    private String headerKey;
    private int publishId;
    private int vipFlag = 0;
    private int hasPresent = 0;
    private int presentDays = 0;
    private String vipStartDate;
    private String vipEndDate;
    private int vipOverDays = 0;

    /**
     * Reads the user ID first because the VIP flag is stored per user ID; with nothing saved, both
     * come back as 0.
     */
    private UserCacheManage() {
        userId = UserCacheSharePreference.getUserId();
        headerKey = UserCacheSharePreference.getHeadKey();
        vipFlag = UserCacheSharePreference.getVipFlag(getUserId());
    }

    public static synchronized UserCacheManage get(){
        if(manage == null) {
            manage = new UserCacheManage();
        }
        return manage;
    }

    /**
     * Builds a fresh instance rather than nulling the field, so persisted values are reloaded at
     * once and in-memory-only fields return to their defaults.
     */
    public static synchronized void clear() {
        manage = new UserCacheManage();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        UserCacheSharePreference.saveUserId(userId);
    }

    public String getHeaderKey() {
        return headerKey;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
        UserCacheSharePreference.saveHeadKey(headerKey);
    }

    public int getPublishId() {
        return publishId;
    }

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    /**
     * Saves under the current userId, so set the user ID first when switching users.
     */
    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
        UserCacheSharePreference.saveVipFlag(userId, vipFlag);
    }

    public int getHasPresent() {
        return hasPresent;
    }

    public void setHasPresent(int hasPresent) {
        this.hasPresent = hasPresent;
    }

    public int getPresentDays() {
        return presentDays;
    }

    public void setPresentDays(int presentDays) {
        this.presentDays = presentDays;
    }

    public String getVipStartDate() {
        return vipStartDate;
    }

    public void setVipStartDate(String vipStartDate) {
        this.vipStartDate = vipStartDate;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

    public int getVipOverDays() {
        return vipOverDays;
    }

    public void setVipOverDays(int vipOverDays) {
        this.vipOverDays = vipOverDays;
    }
}
