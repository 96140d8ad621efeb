package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.UserCommentContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and reads the app's own JSON texts (the pending comment queue).
 */
public class JSONBuild {

    private static JSONBuild sInstance;

    public static synchronized JSONBuild getInstance() {
        if (sInstance == null) {
            sInstance = new JSONBuild();
        }
        return sInstance;
    }

    public JSONObject toJson(BookComment c) {
        JSONObject o = new JSONObject();
        try {
            o.put("commentID", c.getCommentID());
            o.put("userID", c.getUserID());
            o.put("nickname", c.getNickname());
            o.put("userAvatar", c.getUserAvatar());
            o.put("starNum", c.getStarNum());
            o.put("content", c.getContent());
            o.put("time", c.getTime());
            o.put("commentCount", c.getCommentCount());
            o.put("status", c.getStatus());
            o.put("zan", c.isZan());
            o.put("zanCount", c.getZanCount());
            o.put("vipFlag", c.getVipFlag());
            o.put("loginUserId", c.getLoginUserId());
            o.put("loginUserName", c.getLoginUserName());
            o.put("operateType", c.getOperateType());
            o.put("bookGUID", c.getBookGUID());
            o.put("clientUuid", c.getClientUuid());
            o.put("cache", c.isCache());
            o.put("fromWhere", c.getFromWhere());
            if (c.getCommentReplyList() != null) {
                JSONArray replies = new JSONArray();
                for (UserCommentContent reply : c.getCommentReplyList()) {
                    replies.put(toJson(reply));
                }
                o.put("replies", replies);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public JSONObject toJson(UserCommentContent c) {
        JSONObject o = new JSONObject();
        try {
            o.put("commentID", c.getCommentID());
            o.put("replayID", c.getReplayID());
            o.put("replayUserID", c.getReplayUserID());
            o.put("nickname", c.getNickname());
            o.put("oldNickname", c.getOldNickname());
            o.put("content", c.getContent());
            o.put("vipFlag", c.getVipFlag());
            o.put("status", c.getStatus());
            o.put("loginUserId", c.getLoginUserId());
            o.put("operateType", c.getOperateType());
            o.put("bookGUID", c.getBookGUID());
            o.put("clientUuid", c.getClientUuid());
            o.put("cache", c.isCache());
            o.put("fromWhere", c.getFromWhere());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public BookComment getBookCommentFromJsonObject(JSONObject o) {
        BookComment c = new BookComment();
        c.setCommentID(o.optInt("commentID"));
        c.setUserID(o.optInt("userID"));
        c.setNickname(o.optString("nickname", null));
        c.setUserAvatar(o.optString("userAvatar", null));
        c.setStarNum(o.optInt("starNum"));
        c.setContent(o.optString("content", null));
        c.setTime(o.optLong("time"));
        c.setCommentCount(o.optInt("commentCount"));
        c.setStatus(o.optInt("status"));
        c.setZan(o.optBoolean("zan"));
        c.setZanCount(o.optInt("zanCount"));
        c.setVipFlag(o.optInt("vipFlag"));
        c.setLoginUserId(o.optInt("loginUserId"));
        c.setLoginUserName(o.optString("loginUserName", null));
        c.setOperateType(o.optInt("operateType"));
        c.setBookGUID(o.optString("bookGUID", null));
        c.setClientUuid(o.optString("clientUuid", null));
        c.setCache(o.optBoolean("cache"));
        c.setFromWhere(o.optString("fromWhere", null));
        JSONArray replies = o.optJSONArray("replies");
        if (replies != null) {
            ArrayList<UserCommentContent> list = new ArrayList<>();
            for (int i = 0; i < replies.length(); i++) {
                list.add(getUserCommentContentFromJsonObject(replies.optJSONObject(i)));
            }
            c.setCommentReplyList(list);
        }
        return c;
    }

    public UserCommentContent getUserCommentContentFromJsonObject(JSONObject o) {
        UserCommentContent c = new UserCommentContent();
        c.setCommentID(o.optInt("commentID"));
        c.setReplayID(o.optInt("replayID"));
        c.setReplayUserID(o.optInt("replayUserID"));
        c.setNickname(o.optString("nickname", null));
        c.setOldNickname(o.optString("oldNickname", null));
        c.setContent(o.optString("content", null));
        c.setVipFlag(o.optInt("vipFlag"));
        c.setStatus(o.optInt("status"));
        c.setLoginUserId(o.optInt("loginUserId"));
        c.setOperateType(o.optInt("operateType"));
        c.setBookGUID(o.optString("bookGUID", null));
        c.setClientUuid(o.optString("clientUuid", null));
        c.setCache(o.optBoolean("cache"));
        c.setFromWhere(o.optString("fromWhere", null));
        return c;
    }

    /** the usage counters of DataStatistics, event to count */
    public Map<String, String> parseDataStatistics() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : MainApplication.getApplication()
                .getSharedPreferences(DataStatistics.PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }
}
