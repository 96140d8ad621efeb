package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syviria.oldapp.dreambook.util.JSONBuild;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to a book comment. Its text form (toString) is the JSON that the pending queue file
 * keeps (operateType 16: a reply written offline); a parcel carries the same JSON.
 */
public class UserCommentContent implements Parcelable {

    private int commentID;
    private int replayID;
    private int replayUserID;
    private String nickname;
    private String oldNickname;
    private String content;
    private int vipFlag;
    private int status;
    private int loginUserId;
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

    public int getReplayID() {
        return replayID;
    }

    public void setReplayID(int replayID) {
        this.replayID = replayID;
    }

    public int getReplayUserID() {
        return replayUserID;
    }

    public void setReplayUserID(int replayUserID) {
        this.replayUserID = replayUserID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOldNickname() {
        return oldNickname;
    }

    public void setOldNickname(String oldNickname) {
        this.oldNickname = oldNickname;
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

    public static final Creator<UserCommentContent> CREATOR = new Creator<UserCommentContent>() {
        @Override
        public UserCommentContent createFromParcel(Parcel source) {
            try {
                return JSONBuild.getInstance().getUserCommentContentFromJsonObject(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return new UserCommentContent();
            }
        }

        @Override
        public UserCommentContent[] newArray(int size) {
            return new UserCommentContent[size];
        }
    };
}
