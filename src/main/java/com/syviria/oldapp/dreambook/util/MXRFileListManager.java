package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The file list of a downloaded book, kept as "filelist.json" in the book's folder: the book's
 * price and unlock type, whether it is a preview, and its files with their sizes.
 */
public class MXRFileListManager {

    public static final String FILE_LIST_NAME = "filelist.json";

    private String path(String guid) {
        return ARUtil.getInstance().getBookAbsolutePath(guid) + FILE_LIST_NAME;
    }

    public boolean isLoaded(Context context, String guid) {
        return new File(path(guid)).isFile();
    }

    public String getFileListContent(Context context, String guid) {
        return DreamGroupCacheDataUtilOperate.getDataFromCache(path(guid));
    }

    public void saveFileList(Context context, String guid, String fileListJson) {
        DreamGroupCacheDataUtilOperate.writerDataToCache(path(guid), fileListJson);
    }

    /** a preview book holds only its first pages */
    public boolean isPreviewBook(Context context, String guid) {
        JSONObject list = parse(getFileListContent(context, guid));
        return list != null && list.optBoolean("preview");
    }

    /**
     * Keeps the new list; when its files differ from the old list's (a file added, removed or of
     * another size) the stored book is marked as needing an update.
     */
    public void updateFileList(Context context, String oldJson, String newJson, String guid) {
        saveFileList(context, guid, newJson);
        JSONObject oldList = parse(oldJson);
        JSONObject newList = parse(newJson);
        if (oldList == null || newList == null || sameFiles(oldList, newList)) {
            return;
        }
        Book book = MXRDBManager.getInstance(context).getBook(guid);
        if (book != null) {
            book.setIsNeedUpdate(true);
            MXRDBManager.getInstance(context).updateBook(book);
        }
    }

    /** the book's data from its stored file list; null when the book has none */
    public ResBookInfo getBookInfo(Context context, String guid, boolean fromServer) {
        JSONObject list = parse(getFileListContent(context, guid));
        if (list == null) {
            return null;
        }
        ResBookInfo info = new ResBookInfo();
        info.setBookPrice(list.optDouble("bookPrice", 0));
        info.setUnlockType(list.optInt("unlockType"));
        info.setBookIconUrl(list.optString("bookIconUrl"));
        return info;
    }

    private static boolean sameFiles(JSONObject a, JSONObject b) {
        JSONArray filesA = a.optJSONArray("files");
        JSONArray filesB = b.optJSONArray("files");
        if (filesA == null || filesB == null) {
            return filesA == filesB;
        }
        if (filesA.length() != filesB.length()) {
            return false;
        }
        JSONObject sizes = new JSONObject();
        try {
            for (int i = 0; i < filesA.length(); i++) {
                sizes.put(filesA.optJSONObject(i).optString("name"), filesA.optJSONObject(i).optLong("size"));
            }
        } catch (JSONException e) {
            return false;
        }
        for (int i = 0; i < filesB.length(); i++) {
            JSONObject file = filesB.optJSONObject(i);
            if (sizes.optLong(file.optString("name"), -1) != file.optLong("size")) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject parse(String json) {
        try {
            return json == null || json.isEmpty() ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
