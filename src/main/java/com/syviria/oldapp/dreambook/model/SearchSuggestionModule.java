package com.syviria.oldapp.dreambook.model;

/**
 * A zone that the search recommends when a word finds no book, in its sort order.
 */
public class SearchSuggestionModule {

    private int zoneId;
    private String zoneName;
    private String zoneCover;
    private int sort;

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneCover() {
        return zoneCover;
    }

    public void setZoneCover(String zoneCover) {
        this.zoneCover = zoneCover;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
