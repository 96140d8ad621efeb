package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syviria.oldapp.dreambook.util.JSONBuild;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A comment on a book, with its replies. Its text form (toString) is the JSON that the pending
 * queue file keeps and JSONBuild reads back; a parcel carries the same JSON.
 * operateType of a queued operation: 12 praise, 13 cancel praise, 14 new comment, 15 delete.
 */
public class BookComment implements Parcelable {

    private int commentID;
    private int userID;
    private String nickname;
    private String userAvatar;
    private int starNum;
    private String content;
    private long time;
    private int commentCount;
    private int status;
    private boolean zan;
    private int zanCount;
    private int vipFlag;
    private ArrayList<UserCommentContent> commentReplyList;
    private int loginUserId;
    private String loginUserName;
    private int operateType;
    private String bookGUID;
    private String clientUuid;
    private boolean cache;
    private String fromWhere;

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isZan() {
        return zan;
    }

    public void setZan(boolean zan) {
        this.zan = zan;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public ArrayList<UserCommentContent> getCommentReplyList() {
        return commentReplyList;
    }

    public void setCommentReplyList(ArrayList<UserCommentContent> commentReplyList) {
        this.commentReplyList = commentReplyList;
    }

    public int getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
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
    public String toString() {
        return JSONBuild.getInstance().toJson(this).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Creator<BookComment> CREATOR = new Creator<BookComment>() {
        @Override
        public BookComment createFromParcel(Parcel source) {
            try {
                return JSONBuild.getInstance().getBookCommentFromJsonObject(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return new BookComment();
            }
        }

        @Override
        public BookComment[] newArray(int size) {
            return new BookComment[size];
        }
    };
}
