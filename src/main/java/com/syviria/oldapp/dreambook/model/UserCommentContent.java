/*
 * Adds to BaseComment the id being replied to, that reply's user and an old nickname, and converts
 * to and from JSON through JSONBuild. toString writes the JSON, and CREATOR reads it back from a
 * single string in the parcel.
 */
package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;

import com.syviria.oldapp.dreambook.util.JSONBuild;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to a book comment. Its text form (toString) is the JSON that the pending queue file
 * keeps (operateType 16: a reply written offline); a parcel carries the same JSON.
 */
public class UserCommentContent extends BaseComment {

    private int replayID;
    private int replayUserID;
    private String oldNickname;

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

    public String getOldNickname() {
        return oldNickname;
    }

    public void setOldNickname(String oldNickname) {
        this.oldNickname = oldNickname;
    }

    @Override
    public String toString() {
        // Builds a new JSON text on each call.
        return JSONBuild.getInstance().toJson(this).toString();
    }

    public static final Creator<UserCommentContent> CREATOR = new Creator<UserCommentContent>() {
        @Override
        public UserCommentContent createFromParcel(Parcel source) {
            try {
                // Reads one string from the parcel, parses it, and hands the object to JSONBuild
                // to rebuild the reply.
                return JSONBuild.getInstance().getUserCommentContentFromJsonObject(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // Text that is not valid JSON gives an empty reply with default fields instead of
                // an exception.
                return new UserCommentContent();
            }
        }

        @Override
        public UserCommentContent[] newArray(int size) {
            return new UserCommentContent[size];
        }
    };
}
