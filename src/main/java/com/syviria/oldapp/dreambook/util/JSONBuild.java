/*
 * Converts comments and their replies to and from JSON objects with matching keys, and copies the
 * DataStatistics preferences into a string map. It also keeps two JSON files through the cache
 * helpers: the ordered page list of a DIY book under markers, and per-page lists of reader-added
 * pages under customMarkers. Each edit reads the whole file, changes one array and writes the
 * whole object back, so other top-level keys survive.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.CustomMarkers;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.UserCommentContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and reads the app's own JSON texts (the pending comment queue, the pages of DIY books
 * and the pages readers added).
 */
public class JSONBuild {

    private static JSONBuild sInstance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized JSONBuild getInstance() {
        if (sInstance == null) {
            sInstance = new JSONBuild();
        }
        return sInstance;
    }

    /**
     * Keys here must match getBookCommentFromJsonObject. Android's org.json drops a key whose
     * value is null, and the reader's optString with a null fallback turns the missing key back
     * into null, so null strings survive the round trip.
     */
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
            // replies is written only for a non-null list, and the reader sets a list only when
            // the array is present, so a null list stays null while an empty one comes back empty.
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

    /**
     * Same key scheme as the comment, used for each entry of replies; keys must match
     * getUserCommentContentFromJsonObject.
     */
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
        // Absent numbers read as 0 and absent booleans as false, so an object missing commentID
        // yields a comment with id 0 rather than failing.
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
        // Every entry of the preferences file becomes a string through String.valueOf, so a stored
        // int 5 is returned as "5".
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : MainApplication.getApplication()
                .getSharedPreferences(DataStatistics.PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    // ---- the pages of a DIY book ({"markers":[{"num":1,"url":"..."}]}) ----

    private static JSONObject readJson(String path) {
        // Text that does not parse as a JSON object restarts from an empty object, and the next
        // write then replaces the file with only the keys put since.
        try {
            return new JSONObject(DreamGroupCacheDataUtilOperate.getDataFromCache(path));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void writeJson(String path, JSONObject json) {
        DreamGroupCacheDataUtilOperate.writerDataToCache(path, json.toString());
    }

    /**
     * Attaches a new empty array when the key is missing or not an array, so appending to the
     * result changes json itself; put only throws on a null name, hence the unchecked rethrow.
     */
    private static JSONArray array(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            try {
                json.put(name, array);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    /** the DIY book's pages in their order */
    public ArrayList<PageMarker> getDIYMarkers(String path) {
        // Pages come back in stored order; elements that are not objects are skipped, a missing
        // num reads as 0 and a missing url as "".
        return pageMarkers(array(readJson(path), "markers"));
    }

    private static ArrayList<PageMarker> pageMarkers(JSONArray array) {
        ArrayList<PageMarker> markers = new ArrayList<PageMarker>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                PageMarker marker = new PageMarker();
                marker.setNum(o.optInt("num"));
                marker.setURL(o.optString("url"));
                markers.add(marker);
            }
        }
        return markers;
    }

    private static JSONArray pageMarkersJson(List<PageMarker> markers) throws JSONException {
        JSONArray array = new JSONArray();
        for (PageMarker marker : markers) {
            array.put(new JSONObject().put("num", marker.getNum()).put("url", marker.getURL()));
        }
        return array;
    }

    /** the highest number a page of the DIY book has (the newest page's) */
    public int getDIYBookMaxIndex(String path) {
        // Starts at 0, so a book without pages gives 0, and nums 1, 3, 2 give 3.
        int max = 0;
        for (PageMarker marker : getDIYMarkers(path)) {
            max = Math.max(max, marker.getNum());
        }
        return max;
    }

    /** adds a page showing the picture url at the position, numbered after the highest */
    public void addDIYMarkers(String path, String url, int position) {
        ArrayList<PageMarker> markers = getDIYMarkers(path);
        PageMarker marker = new PageMarker();
        // The new number is one above the highest, not the list length: with nums [1, 3, 2] and
        // position 1 the list becomes [1, 4, 3, 2]. After the highest page is removed, its number
        // is handed out again.
        marker.setNum(getDIYBookMaxIndex(path) + 1);
        marker.setURL(url);
        // The position is clamped into 0..size, so -2 inserts first and 99 on a three-page book
        // appends.
        markers.add(Math.max(0, Math.min(position, markers.size())), marker);
        saveDIYMarkers(path, markers);
    }

    /** the page at the position shows the picture url instead */
    public void replaceMarkerUrl(String path, String url, int position) {
        ArrayList<PageMarker> markers = getDIYMarkers(path);
        // An out-of-range position changes nothing and writes nothing; the page keeps its num.
        if (position >= 0 && position < markers.size()) {
            markers.get(position).setURL(url);
            saveDIYMarkers(path, markers);
        }
    }

    /** removes the page at the position */
    public void removeDIYPageByIndex(String path, int position) {
        ArrayList<PageMarker> markers = getDIYMarkers(path);
        if (position >= 0 && position < markers.size()) {
            // Later pages shift one position down while their nums stay, so positions and nums
            // stop matching after a removal.
            markers.remove(position);
            saveDIYMarkers(path, markers);
        }
    }

    /** removes the files of the page numbered pageNum at the position: its picture */
    public void removeDIYInfoByIndex(Context context, String path, int pageNum, int position) {
        ArrayList<PageMarker> markers = getDIYMarkers(path);
        // The picture is deleted only when the page at the position still carries pageNum, so a
        // stale position does not delete another page's file. The list itself is untouched, so
        // this call goes before removeDIYPageByIndex, which would move another page into that
        // position.
        if (position >= 0 && position < markers.size() && markers.get(position).getNum() == pageNum) {
            FileOperator.delFile(markers.get(position).getURL());
        }
    }

    private void saveDIYMarkers(String path, ArrayList<PageMarker> markers) {
        try {
            // The file is read again so that keys other than markers are kept; only the markers
            // array is replaced.
            JSONObject json = readJson(path);
            json.put("markers", pageMarkersJson(markers));
            writeJson(path, json);
        } catch (JSONException e) {
            MXRDebug.printError("DIY markers: " + e);
        }
    }

    // ---- the pages readers added to a book ({"customMarkers":[{"pageIndex":3,"pages":[...]}]}) ----

    /** the list of added pages exists (empty at first) */
    public void createCustomMarkerJSONFile(String path) {
        // Writes {} only when no regular file exists at the path; an existing file, empty or not,
        // is left as it is.
        if (!new File(path).isFile()) {
            writeJson(path, new JSONObject());
        }
    }

    public CustomMarkers getCustomMarkers(String path) {
        CustomMarkers customMarkers = new CustomMarkers();
        // Entries that are not objects are skipped; a missing pageIndex reads as 0 and a missing
        // pages array as no pages.
        JSONArray array = array(readJson(path), "customMarkers");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            CustomMarker customMarker = new CustomMarker();
            customMarker.setPageIndex(o.optInt("pageIndex"));
            for (PageMarker marker : pageMarkers(array(o, "pages"))) {
                customMarker.addPageMarker(marker, true);
            }
            customMarkers.addCustomMarkerByOrder(customMarker);
        }
        return customMarkers;
    }

    /** keeps the added pages of the custom marker's page, replacing what was kept for it */
    public void addPageMarker(String path, CustomMarker customMarker) {
        try {
            JSONObject json = readJson(path);
            // Every stored entry for this pageIndex is dropped and the new one appended, so a page
            // has at most one entry and a replaced one moves to the end: with entries for pages 2
            // and 5, saving page 2 gives the order 5, 2.
            JSONArray kept = without(array(json, "customMarkers"), customMarker.getPageIndex());
            kept.put(new JSONObject().put("pageIndex", customMarker.getPageIndex())
                    .put("pages", pageMarkersJson(customMarker.getPageMarkers())));
            json.put("customMarkers", kept);
            writeJson(path, json);
        } catch (JSONException e) {
            MXRDebug.printError("custom markers: " + e);
        }
    }

    /** forgets the added pages of the page */
    public void removeCustomMarker(String path, int pageIndex) {
        try {
            JSONObject json = readJson(path);
            // Removing a page that has no entry still rewrites the file, minus any elements that
            // are not objects.
            json.put("customMarkers", without(array(json, "customMarkers"), pageIndex));
            writeJson(path, json);
        } catch (JSONException e) {
            MXRDebug.printError("custom markers: " + e);
        }
    }

    /**
     * Builds a new array of the object entries whose pageIndex differs, dropping both the matches
     * and any non-object elements.
     */
    private static JSONArray without(JSONArray customMarkers, int pageIndex) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < customMarkers.length(); i++) {
            JSONObject o = customMarkers.optJSONObject(i);
            if (o != null && o.optInt("pageIndex") != pageIndex) {
                kept.put(o);
            }
        }
        return kept;
    }
}
