/*
 * Adds to BaseComment the author, rating, time, praise count and reply list of a book comment, and
 * makes JSON its single serialized form. toString asks JSONBuild for the JSON object, the
 * inherited writeToParcel writes that string, and CREATOR parses it back through JSONBuild. A
 * field JSONBuild neither writes nor reads is dropped on a round trip through a parcel or the
 * queue file.
 */
package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;

import com.syviria.oldapp.dreambook.util.JSONBuild;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A comment on a book, with its replies. Its text form (toString) is the JSON that the pending
 * queue file keeps and JSONBuild reads back; a parcel carries the same JSON.
 * operateType of a queued operation: 12 praise, 13 cancel praise, 14 new comment, 15 delete.
 */
public class BookComment extends BaseComment {

    private int userID;
    private String userAvatar;
    private int starNum;
    private long time;
    private int commentCount;
    private boolean zan;
    /**
     * setZan does not change zanCount, so a praise toggle has to update both.
     */
    private int zanCount;
    /**
     * Null until set; the replies travel inside the same JSON string rather than as separate
     * parcel entries.
     */
    private ArrayList<UserCommentContent> commentReplyList;
    private String loginUserName;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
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

    public ArrayList<UserCommentContent> getCommentReplyList() {
        return commentReplyList;
    }

    public void setCommentReplyList(ArrayList<UserCommentContent> commentReplyList) {
        this.commentReplyList = commentReplyList;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    @Override
    public String toString() {
        // Whatever JSONBuild.toJson writes here is exactly what a parcel and the queue keep.
        return JSONBuild.getInstance().toJson(this).toString();
    }

    public static final Creator<BookComment> CREATOR = new Creator<BookComment>() {
        @Override
        public BookComment createFromParcel(Parcel source) {
            try {
                // Reads the single string writeToParcel wrote and rebuilds the comment with
                // JSONBuild.
                return JSONBuild.getInstance().getBookCommentFromJsonObject(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // Malformed JSON gives a blank BookComment (ints 0, strings and the reply list
                // null) instead of an exception reaching the receiver.
                return new BookComment();
            }
        }

        @Override
        public BookComment[] newArray(int size) {
            return new BookComment[size];
        }
    };
}
