/*
 * Holds what the store knows about one book together with its state on this device, as plain
 * fields behind getters and setters with no checks. Every field is a primitive or a String, so
 * default Java serialization covers the whole object and it can travel as one Serializable value,
 * for example as an Intent extra. Some fields have only a setter or only a getter, and the press
 * id can be written under two names.
 */
package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * A book as the store shows it (detail, lists, search), with its download state.
 */
public class StoreBook implements Serializable {

    /**
     * Pinned at 1 so a stored or passed copy still reads back after compatible changes; removing a
     * field or changing its type can still make old copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Written by setId and read by getId, which sits near the end of the class; bookId and GUID
     * also identify the book, and nothing here ties the three together.
     */
    private int id;
    /**
     * Only isVipFlag reads this, as a test against 1; it has no getter of its own and is set apart
     * from isVipBook.
     */
    private int vipFlag;
    /**
     * An int rather than a boolean; isNeedShowPublisherInfo hands it back unchanged, so callers
     * compare it with 1 themselves.
     */
    private int isNeedShowPublisherInfo;
    private String bookId;
    /**
     * getGUID and setGUID read and write this field; like every String here it starts as null.
     */
    private String GUID;
    private String bookName;
    private String bookType;
    private String bookDesc;
    private String coverImagePath;
    private String bookIconRealPath;
    private String fileListURL;
    private String appDownloadPath;
    private String bookMailUrl;
    private String publisher;
    /**
     * Written by both setPressID and setBookPress, so whichever runs last wins.
     */
    private String pressID;
    private String serialNum;
    private String createDate;
    /**
     * Kept as the raw string; nothing here splits or parses it.
     */
    private String lockedPage;
    private String bookTagList;
    private String bookListID;
    /**
     * A long, so values beyond the int range fit; the class fixes no unit.
     */
    private long bookSize;
    /**
     * A double, so a price such as 0.1 is held only approximately; compare or add amounts with
     * that in mind.
     */
    private double bookPrice;
    private int unlockType;
    private int bookCategory;
    /** -1: not on this device */
    private int loadState = -1;
    /**
     * A float with no range check; whether it runs from 0 to 1 or 0 to 100 is up to the code that
     * sets it.
     */
    private float downloadPercent;
    private int downloadTimes;
    private int bookReadTimes;
    private int stars;
    private int praiseTimes;
    private int qaId;
    /**
     * Separate from vipFlag: getIsVipBook returns this int as stored, while isVipFlag looks only
     * at vipFlag, so the two can disagree.
     */
    private int isVipBook;
    /**
     * Has a setter but no getter, so nothing in this class reads it back.
     */
    private int sdkShareType;
    private boolean freeByScan;
    private boolean supportIsli;
    private boolean externalUnlock;
    /**
     * Has a getter but no setter; it stays false unless the field is filled some other way.
     */
    private boolean appNeedUpdate;
    /**
     * Write-only like sdkShareType: setShowLockIcon stores it and no getter returns it.
     */
    private boolean showLockIcon;

    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public String getBookIconRealPath() {
        return bookIconRealPath;
    }

    public void setBookIconRealPath(String bookIconRealPath) {
        this.bookIconRealPath = bookIconRealPath;
    }

    public String getFileListURL() {
        return fileListURL;
    }

    public void setFileListURL(String fileListURL) {
        this.fileListURL = fileListURL;
    }

    public String getAppDownloadPath() {
        return appDownloadPath;
    }

    public void setAppDownloadPath(String appDownloadPath) {
        this.appDownloadPath = appDownloadPath;
    }

    public String getBookMailUrl() {
        return bookMailUrl;
    }

    public void setBookMailUrl(String bookMailUrl) {
        this.bookMailUrl = bookMailUrl;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPressID() {
        return pressID;
    }

    public void setPressID(String pressID) {
        this.pressID = pressID;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLockedPage() {
        return lockedPage;
    }

    public void setLockedPage(String lockedPage) {
        this.lockedPage = lockedPage;
    }

    public String getBookTagList() {
        return bookTagList;
    }

    public void setBookTagList(String bookTagList) {
        this.bookTagList = bookTagList;
    }

    public String getBookListID() {
        return bookListID;
    }

    public void setBookListID(String bookListID) {
        this.bookListID = bookListID;
    }

    public long getBookSize() {
        return bookSize;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public double getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(double bookPrice) {
        this.bookPrice = bookPrice;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public int getBookCategory() {
        return bookCategory;
    }

    public void setBookCategory(int bookCategory) {
        this.bookCategory = bookCategory;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Stores any int; the default -1 is the only value this class gives a meaning.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(float downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public int getBookReadTimes() {
        return bookReadTimes;
    }

    public void setBookReadTimes(int bookReadTimes) {
        this.bookReadTimes = bookReadTimes;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public int getQaId() {
        return qaId;
    }

    public void setQaId(int qaId) {
        this.qaId = qaId;
    }

    public int getIsVipBook() {
        return isVipBook;
    }

    public void setIsVipBook(int isVipBook) {
        this.isVipBook = isVipBook;
    }

    public void setSdkShareType(int sdkShareType) {
        this.sdkShareType = sdkShareType;
    }

    public boolean isFreeByScan() {
        return freeByScan;
    }

    public void setFreeByScan(boolean freeByScan) {
        this.freeByScan = freeByScan;
    }

    public boolean isSupportIsli() {
        return supportIsli;
    }

    public void setSupportIsli(boolean supportIsli) {
        this.supportIsli = supportIsli;
    }

    public boolean isExternalUnlock() {
        return externalUnlock;
    }

    public void setExternalUnlock(boolean externalUnlock) {
        this.externalUnlock = externalUnlock;
    }

    public boolean isAppNeedUpdate() {
        return appNeedUpdate;
    }

    public void setShowLockIcon(boolean showLockIcon) {
        this.showLockIcon = showLockIcon;
    }

    public int getId() {
        return id;
    }

    /** the press's id (the same as setPressID) */
    public void setBookPress(String pressID) {
        this.pressID = pressID;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    /** a book of the VIP zone (vipFlag 1) */
    public boolean isVipFlag() {
        // Any value but 1, including the default 0, reads as false.
        return vipFlag == 1;
    }

    /**
     * Stored as given; nothing limits it to 0 or 1.
     */
    public void setIsNeedShowPublisherInfo(int isNeedShowPublisherInfo) {
        this.isNeedShowPublisherInfo = isNeedShowPublisherInfo;
    }

    /** 1 when the page shows the publisher's statement */
    public int isNeedShowPublisherInfo() {
        return isNeedShowPublisherInfo;
    }
}
