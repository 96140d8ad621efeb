package com.syviria.bookhome.networkinterface.response;

/**
 * A banner: its image, and what it opens (banner type and its content).
 */
public class PageBannerModel {
    private String bannerUrl;
    private int bannerType;
    private String bannerContent;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getBannerType() {
        return bannerType;
    }

    public String getBannerContent() {
        return bannerContent;
    }
}
