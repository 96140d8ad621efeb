/*
 * Holds one store zone as plain fields behind accessors. The two flags have different types, a
 * string for coupons and an int for VIP, so a test must compare couponFlag with "1" through equals
 * rather than ==, and vipFlag with the number 1.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A zone (special topic) of the store: its id, name, cover and description, and whether it
 * carries coupons ("1") or VIP books (1).
 */
public class SpecialTopic {

    private int recommendId;
    private String specialTopicName;
    private String specialTopicImage;
    private String specialTopicDescription;
    private String couponFlag;
    private int vipFlag;

    public int getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public String getSpecialTopicName() {
        return specialTopicName;
    }

    public void setSpecialTopicName(String specialTopicName) {
        this.specialTopicName = specialTopicName;
    }

    public String getSpecialTopicImage() {
        return specialTopicImage;
    }

    public void setSpecialTopicImage(String specialTopicImage) {
        this.specialTopicImage = specialTopicImage;
    }

    /**
     * The description has a getter but no setter, so it stays null unless the field is filled some
     * other way.
     */
    public String getSpecialTopicDescription() {
        return specialTopicDescription;
    }

    public String getCouponFlag() {
        return couponFlag;
    }

    public void setCouponFlag(String couponFlag) {
        this.couponFlag = couponFlag;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }
}
