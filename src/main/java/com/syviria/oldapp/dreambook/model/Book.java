/*
 * Holds one shelf book as a mutable Serializable bean. It carries identity (int row id, bookID,
 * GUID), store metadata (name, author, press, ISBN, series, cover and splash paths), download
 * progress (size, percent, loadState, loadType) and shelf state (shelfType, order, reading
 * position, read and download times). Every field is a plain getter and setter pair; isSerialLock
 * is the only derived value. No setter checks or links values, so keeping loadState,
 * downloadPercent and shelfType consistent is up to the callers.
 */
package com.syviria.oldapp.dreambook.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A book of the shelf: a row of the book table, or a store book taken for download.
 * loadState: 0 waiting, 1 paused, 2 downloading, 3 downloaded, 4 only collected, -2 update ready,
 * -4 DIY book in audit, -6 taken off the store;
 * shelfType is a bit set (1 liked, 2 read, 4 downloaded).
 */
public class Book implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized books readable after compatible field changes;
     * changing it makes earlier instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Int row id, read through getID and setID; it differs from bookID and GUID, which are
     * Strings, so getID and getBookID return different types and values.
     */
    private int id;
    private String bookID;
    private String GUID;
    private String bookName;
    /**
     * Text here, unlike the int bookType of AdvertisementModel, so a value copied between the two
     * needs converting.
     */
    private String bookType;
    private String description;
    private String bookAuthor;
    private String bookMailURL;
    private String bookPublisherID;
    private String coverImagePath;
    private String splashImagePath;
    private String fileListURL;
    private String path;
    private String pressID;
    private String pressName;
    private String ISBN;
    private String series;
    private String seriesID;
    /**
     * The only input of isSerialLock: any non-empty value makes the book count as serial-locked.
     */
    private String serialNum;
    private String createDate;
    private String bookTagList;
    private String bookListID;
    private String lockedPage;
    private String deletedPageNos;
    private String extStr2;
    /**
     * Size in a long, so it holds sizes beyond the int range.
     */
    private long bookSize;
    private float downloadPercent;
    /**
     * Setting 3 (downloaded) does not set the downloaded bit 4 of shelfType, and the negative
     * codes are not reset by any setter here; callers update each field themselves.
     */
    private int loadState;
    private int loadType;
    private int unlockType;
    private double bookPrice;
    private int bookCategory;
    private int bookReadType;
    private int bookStatus;
    /**
     * Bits combine: a book liked and downloaded holds 1 | 4 = 5, so test one state with (shelfType
     * & 4) != 0 rather than by equality.
     */
    private int shelfType;
    private int orderIndex;
    private int handleType;
    private int hotPoints;
    private int readedHotPoints;
    private int lastReadIndex;
    private int qaId;
    private long readTime;
    private long downloadTime;
    private boolean needUpdate;
    private boolean fromScanToDownload;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookMailURL() {
        return bookMailURL;
    }

    public void setBookMailURL(String bookMailURL) {
        this.bookMailURL = bookMailURL;
    }

    public String getBookPublisherID() {
        return bookPublisherID;
    }

    public void setBookPublisherID(String bookPublisherID) {
        this.bookPublisherID = bookPublisherID;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public String getSplashImagePath() {
        return splashImagePath;
    }

    public void setSplashImagePath(String splashImagePath) {
        this.splashImagePath = splashImagePath;
    }

    public String getFileListURL() {
        return fileListURL;
    }

    public void setFileListURL(String fileListURL) {
        this.fileListURL = fileListURL;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPressID() {
        return pressID;
    }

    public void setPressID(String pressID) {
        this.pressID = pressID;
    }

    public String getPressName() {
        return pressName;
    }

    public void setPressName(String pressName) {
        this.pressName = pressName;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(String seriesID) {
        this.seriesID = seriesID;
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

    public String getLockedPage() {
        return lockedPage;
    }

    public void setLockedPage(String lockedPage) {
        this.lockedPage = lockedPage;
    }

    public String getDeletedPageNos() {
        return deletedPageNos;
    }

    public void setDeletedPageNos(String deletedPageNos) {
        this.deletedPageNos = deletedPageNos;
    }

    public String getExtStr2() {
        return extStr2;
    }

    public void setExtStr2(String extStr2) {
        this.extStr2 = extStr2;
    }

    public long getBookSize() {
        return bookSize;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(float downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public double getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(double bookPrice) {
        this.bookPrice = bookPrice;
    }

    public int getBookCategory() {
        return bookCategory;
    }

    public void setBookCategory(int bookCategory) {
        this.bookCategory = bookCategory;
    }

    public int getBookReadType() {
        return bookReadType;
    }

    public void setBookReadType(int bookReadType) {
        this.bookReadType = bookReadType;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getShelfType() {
        return shelfType;
    }

    /**
     * Replaces all bits at once; to add the read bit to 5, pass 5 | 2 = 7, not 2.
     */
    public void setShelfType(int shelfType) {
        this.shelfType = shelfType;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getHandleType() {
        return handleType;
    }

    public void setHandleType(int handleType) {
        this.handleType = handleType;
    }

    public int getHotPoints() {
        return hotPoints;
    }

    public void setHotPoints(int hotPoints) {
        this.hotPoints = hotPoints;
    }

    public int getReadedHotPoints() {
        return readedHotPoints;
    }

    public void setReadedHotPoints(int readedHotPoints) {
        this.readedHotPoints = readedHotPoints;
    }

    public int getLastReadIndex() {
        return lastReadIndex;
    }

    public void setLastReadIndex(int lastReadIndex) {
        this.lastReadIndex = lastReadIndex;
    }

    public int getQaId() {
        return qaId;
    }

    public void setQaId(int qaId) {
        this.qaId = qaId;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Named setIsNeedUpdate, not setNeedUpdate, so code that derives setter names from the field
     * name will not find it.
     */
    public void setIsNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isFromScanToDownload() {
        return fromScanToDownload;
    }

    public void setFromScanToDownload(boolean fromScanToDownload) {
        this.fromScanToDownload = fromScanToDownload;
    }

    /** a book of a series can be locked by the series' account */
    public boolean isSerialLock() {
        // TextUtils.isEmpty treats both null and "" as empty, so a book whose serialNum was never
        // set is not serial-locked.
        return !TextUtils.isEmpty(serialNum);
    }
}
