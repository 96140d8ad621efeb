/*
 * Carries one inbox row as plain values; every field is read and written through its own getter
 * and setter with no checks, so whatever the caller stored is passed on unchanged. Text fields
 * start as null and both flags start at 0 until set.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A message of the user's inbox (MXRDBManager.Tables.TABLE_INBOX): pushed notices and audit results.
 */
public class Message {

    private String messageID;
    private String messageTitle;
    private String messageUrl;
    private String messageThumbImg;
    private String messagePraise;
    /**
     * Kept as text exactly as given; nothing here parses it, so ordering messages by date needs
     * the caller to parse it.
     */
    private String createDate;
    private String createrName;
    private String createrType;
    /**
     * Kept as an int rather than a boolean; the class gives its values no meaning of its own.
     */
    private int isimportant;
    /**
     * Read through getHasRead and written through setHasread; the two names differ only in case,
     * so a search for one spelling misses the other.
     */
    private int hasread;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getMessageThumbImg() {
        return messageThumbImg;
    }

    public void setMessageThumbImg(String messageThumbImg) {
        this.messageThumbImg = messageThumbImg;
    }

    public String getMessagePraise() {
        return messagePraise;
    }

    public void setMessagePraise(String messagePraise) {
        this.messagePraise = messagePraise;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterType() {
        return createrType;
    }

    public void setCreaterType(String createrType) {
        this.createrType = createrType;
    }

    public int getIsimportant() {
        return isimportant;
    }

    public void setIsimportant(int isimportant) {
        this.isimportant = isimportant;
    }

    public int getHasRead() {
        return hasread;
    }

    public void setHasread(int hasread) {
        this.hasread = hasread;
    }
}
