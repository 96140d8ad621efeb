/*
 * Shared base of a comment and a reply: an abstract Parcelable bean with the common fields and the
 * fields a queued operation needs (operateType, clientUuid, cache, fromWhere). writeToParcel
 * writes only toString(), so each subclass has to override toString to produce its JSON and
 * provide a CREATOR that parses that one string back. A field the JSON leaves out is lost across a
 * parcel.
 */
package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a book comment (BookComment) and a reply (UserCommentContent) both hold, with what the
 * pending queue keeps of an operation on them. Its text form (toString) is its JSON; a parcel
 * carries that JSON.
 */
public abstract class BaseComment implements Parcelable {

    private int commentID;
    private String nickname;
    private String content;
    private int vipFlag;
    private int status;
    private int loginUserId;
    /**
     * Code of a queued operation; the codes for a book comment are listed on BookComment.
     */
    private int operateType;
    private String bookGUID;
    private String clientUuid;
    /**
     * Flag kept with a comment for the pending-queue bookkeeping; false by default.
     */
    private boolean cache;
    private String fromWhere;

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getBookGUID() {
        return bookGUID;
    }

    public void setBookGUID(String bookGUID) {
        this.bookGUID = bookGUID;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string write: the matching CREATOR must read exactly one string, or the following
        // parcel reads are misaligned.
        dest.writeString(toString());
    }
}
