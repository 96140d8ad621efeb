package com.syviria.bookhome.networkinterface.response;

/**
 * An item of a floor: a book (its GUID as itemId) or a topic (its tag id).
 */
public class HomepageItemModel {
    private String itemId;
    private String itemName;
    private String itemIcon;
    private String itemDesc;
    private boolean vipFlag;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }
}
