/*
 * Holds one parsed ad as a mutable Serializable bean. It has a header (adId, name, banner), the
 * typeKey and typeValue pair that picks the target, and a group of fields for each kind of target:
 * book, template and module, channel, three class levels, web url, topic, home page, zone and
 * quiz. Java serialization lets a whole instance, including every group, travel as one object;
 * click is the only value the app changes after the ad is built.
 */
package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * An ad of the main screen's start-up dialog (ADVERT_URL): its banner and what it points at,
 * read from typeValue by typeKey (1 book, 2 channel, 3 class, 4 web page, 5 topic, 6 home page,
 * 8 zone, 9 quiz); click is set once the user tapped it.
 */
public class AdvertisementModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
     * changing it makes earlier instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Id of the ad itself, separate from the id field further down.
     */
    private int adId;
    private String name;
    private String bannerUrl;
    /**
     * Kind of target; the listed codes are 1 to 9 without 7, and the value decides how typeValue
     * is read.
     */
    private int typeKey;
    /**
     * Stays a String for every kind of target, so callers convert it according to typeKey.
     */
    private String typeValue;
    /**
     * Book group; of its fields only bookGuid has a getter, the others are set here and travel
     * with the serialized object.
     */
    private String bookGuid;
    private String bookName;
    private String bookAuthor;
    private int bookType;
    private int region;
    private int tempId;
    private String tempName;
    private int moduleId;
    private String moduleName;
    /**
     * Channel group: a type, a search text and an int parameter.
     */
    private int channelType;
    private String channelSearch;
    private int channelParam;
    /**
     * Class group at three levels, each an id with its name.
     */
    private int class1Id;
    private String class1Name;
    private int class2Id;
    private String class2Name;
    private int class3Id;
    private String class3Name;
    private String url;
    /**
     * Topic group, followed by a search text, an id and the home-page group.
     */
    private int topicId;
    private String topicName;
    private String search;
    private int id;
    private int homePageTempId;
    private int publishId;
    private String homePageName;
    private int zoneId;
    private String zoneName;
    private int qaId;
    private String qaName;
    /**
     * False for a fresh object until setClick(true); it is serialized with the rest, so a passed
     * or stored copy keeps the mark.
     */
    private boolean click;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(int typeKey) {
        this.typeKey = typeKey;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * With the getters for header fields, url and click, one of the few read accessors.
     */
    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setChannelSearch(String channelSearch) {
        this.channelSearch = channelSearch;
    }

    public void setChannelParam(int channelParam) {
        this.channelParam = channelParam;
    }

    public void setClass1Id(int class1Id) {
        this.class1Id = class1Id;
    }

    public void setClass1Name(String class1Name) {
        this.class1Name = class1Name;
    }

    public void setClass2Id(int class2Id) {
        this.class2Id = class2Id;
    }

    public void setClass2Name(String class2Name) {
        this.class2Name = class2Name;
    }

    public void setClass3Id(int class3Id) {
        this.class3Id = class3Id;
    }

    public void setClass3Name(String class3Name) {
        this.class3Name = class3Name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHomePageTempId(int homePageTempId) {
        this.homePageTempId = homePageTempId;
    }

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }

    public void setHomePageName(String homePageName) {
        this.homePageName = homePageName;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setQaId(int qaId) {
        this.qaId = qaId;
    }

    public void setQaName(String qaName) {
        this.qaName = qaName;
    }

    public boolean isClick() {
        return click;
    }

    /**
     * Only changes this object; copies made earlier by serialization keep their old value.
     */
    public void setClick(boolean click) {
        this.click = click;
    }
}
