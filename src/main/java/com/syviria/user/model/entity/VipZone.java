package com.syviria.user.model.entity;

/**
 * A VIP zone (/core/vip/zone/list): a tag of VIP books; zoneId is the tag's id.
 */
public class VipZone {
    private String zoneId;
    private String name;
    private String description;
    private String cover;

    public String getZoneId() {
        return zoneId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }
}
