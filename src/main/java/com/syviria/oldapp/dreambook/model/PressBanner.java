package com.syviria.oldapp.dreambook.model;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

/**
 * A banner of the banner view: its id, what a tap opens (type and content: an address, a book
 * GUID, a search key, a topic, a tag id or a quiz id) and its picture.
 */
public class PressBanner {

    private String bannerID;
    private MXRConstant.BANNER_TYPE bannerType;
    private String bannerContent;
    private String bannerImagePath;

    public PressBanner(String bannerID, MXRConstant.BANNER_TYPE bannerType, String bannerContent, String bannerImagePath) {
        this.bannerID = bannerID;
        this.bannerType = bannerType;
        this.bannerContent = bannerContent;
        this.bannerImagePath = bannerImagePath;
    }

    public String getBannerID() {
        return bannerID;
    }

    public MXRConstant.BANNER_TYPE getBannerType() {
        return bannerType;
    }

    public String getBannerContent() {
        return bannerContent;
    }

    public String getBannerImagePath() {
        return bannerImagePath;
    }
}
