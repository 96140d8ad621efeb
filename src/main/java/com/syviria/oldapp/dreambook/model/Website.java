package com.syviria.oldapp.dreambook.model;

/**
 * A web page action: its link (linkSource: the resource that holds a local page).
 */
public class Website extends BaseAction {
    private String mLink;
    private String mLinkSource;
    private boolean mCustom;

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLinkSource() {
        return mLinkSource;
    }

    public void setLinkSource(String linkSource) {
        mLinkSource = linkSource;
    }

    public boolean isCustom() {
        return mCustom;
    }

    public void setCustom(boolean custom) {
        mCustom = custom;
    }
}
