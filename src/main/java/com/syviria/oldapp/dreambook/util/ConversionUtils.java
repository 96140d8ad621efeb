/*
 * Copies fields one by one between the store's book model and the shelf's Book, in both
 * directions. BookDetailUtils.parseBook goes from store to shelf after zeroing the counts. The two
 * directions do not mirror each other: storeBookToBook also fills the Book's publisher id from the
 * press id and its scan flag from isFreeByScan, and bookToStoreBook sets neither back. A field
 * added to both models must be added to both methods, or it is lost in the conversion.
 */
package com.syviria.oldapp.dreambook.util;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.StoreBook;

/**
 * A store book as a shelf book and back, with the fields both have.
 */
public class ConversionUtils {

    public static Book storeBookToBook(StoreBook s) {
        Book b = new Book();
        b.setID(s.getId());
        b.setBookID(s.getBookId());
        b.setGUID(s.getGUID());
        b.setBookName(s.getBookName());
        b.setBookType(s.getBookType());
        b.setDescription(s.getBookDesc());
        b.setCoverImagePath(s.getCoverImagePath());
        b.setFileListURL(s.getFileListURL());
        b.setPath(s.getAppDownloadPath());
        b.setBookMailURL(s.getBookMailUrl());
        b.setPressName(s.getPublisher());
        b.setPressID(s.getPressID());
        // The press id fills both the press id and the publisher id, so the two are equal after
        // this conversion.
        b.setBookPublisherID(s.getPressID());
        b.setSerialNum(s.getSerialNum());
        b.setCreateDate(s.getCreateDate());
        b.setLockedPage(s.getLockedPage());
        b.setBookTagList(s.getBookTagList());
        b.setBookListID(s.getBookListID());
        b.setBookSize(s.getBookSize());
        b.setBookPrice(s.getBookPrice());
        b.setUnlockType(s.getUnlockType());
        b.setBookCategory(s.getBookCategory());
        b.setLoadState(s.getLoadState());
        b.setDownloadPercent(s.getDownloadPercent());
        b.setDownloadTime(s.getDownloadTimes());
        b.setReadTime(s.getBookReadTimes());
        b.setQaId(s.getQaId());
        // The store's free-by-scan flag becomes the scan-download flag, and BookDetailUtils then
        // overwrites it from its own isFromScan argument.
        b.setFromScanToDownload(s.isFreeByScan());
        return b;
    }

    public static StoreBook bookToStoreBook(Book b) {
        StoreBook s = new StoreBook();
        s.setId(b.getID());
        s.setBookId(b.getBookID());
        s.setGUID(b.getGUID());
        s.setBookName(b.getBookName());
        s.setBookType(b.getBookType());
        s.setBookDesc(b.getDescription());
        s.setCoverImagePath(b.getCoverImagePath());
        s.setFileListURL(b.getFileListURL());
        s.setAppDownloadPath(b.getPath());
        s.setBookMailUrl(b.getBookMailURL());
        s.setPublisher(b.getPressName());
        s.setPressID(b.getPressID());
        s.setSerialNum(b.getSerialNum());
        s.setCreateDate(b.getCreateDate());
        s.setLockedPage(b.getLockedPage());
        s.setBookTagList(b.getBookTagList());
        s.setBookListID(b.getBookListID());
        s.setBookSize(b.getBookSize());
        s.setBookPrice(b.getBookPrice());
        s.setUnlockType(b.getUnlockType());
        s.setBookCategory(b.getBookCategory());
        s.setLoadState(b.getLoadState());
        s.setDownloadPercent(b.getDownloadPercent());
        // The casts to int keep only the low 32 bits, so a count beyond int range does not survive
        // the conversion.
        s.setDownloadTimes((int) b.getDownloadTime());
        s.setBookReadTimes((int) b.getReadTime());
        s.setQaId(b.getQaId());
        return s;
    }
}
