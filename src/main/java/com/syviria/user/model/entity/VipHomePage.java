package com.syviria.user.model.entity;

import java.util.List;

/**
 * What the VIP centre shows: the VIP terms on sale, the VIP books and the VIP zones.
 */
public class VipHomePage {
    private List<VipLink> vipLinkList;
    private List<VipBook> vipBookList;
    private List<VipZone> vipZoneList;

    public List<VipLink> getVipLinkList() {
        return vipLinkList;
    }

    public void setVipLinkList(List<VipLink> vipLinkList) {
        this.vipLinkList = vipLinkList;
    }

    public List<VipBook> getVipBookList() {
        return vipBookList;
    }

    public void setVipBookList(List<VipBook> vipBookList) {
        this.vipBookList = vipBookList;
    }

    public List<VipZone> getVipZoneList() {
        return vipZoneList;
    }

    public void setVipZoneList(List<VipZone> vipZoneList) {
        this.vipZoneList = vipZoneList;
    }
}
