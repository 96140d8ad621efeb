package com.syviria.user.model.entity;

/**
 * A VIP book (/core/vip/book/list): its GUID, name and cover address.
 */
public class VipBook {
    private String bookGuid;
    private String bookName;
    private String bookIcon;

    public String getBookGuid() {
        return bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookIcon() {
        return bookIcon;
    }
}
