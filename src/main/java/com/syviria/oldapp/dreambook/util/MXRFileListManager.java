package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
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

    // ---- what the reader reads of it ----

    /** how the book is read: its file list's "readMode" ("offline", "online"), else not known */
    public enum BOOK_READ_TYPE {UN_KOWN, OFFLINE, ONLINE}

    public BOOK_READ_TYPE getBookReadType(Book book) {
        JSONObject list = parse(getFileListContent(null, book.getGUID()));
        String mode = list == null ? "" : list.optString("readMode");
        if ("offline".equals(mode)) {
            return BOOK_READ_TYPE.OFFLINE;
        } else if ("online".equals(mode)) {
            return BOOK_READ_TYPE.ONLINE;
        }
        return BOOK_READ_TYPE.UN_KOWN;
    }

    /** how many pages of the book read offline: the file list's "maxOffLineLength", -1 for all */
    public int getMaxOffLineLength(Context context, String guid) {
        JSONObject list = parse(getFileListContent(context, guid));
        return list == null ? -1 : list.optInt("maxOffLineLength", -1);
    }

    /** whether the book must be activated (its file list says "needActivate") and is not yet */
    public boolean isNeedActivate(Context context, String guid) {
        JSONObject list = parse(getFileListContent(context, guid));
        return list != null && list.optBoolean("needActivate")
                && !DBActivationManager.getInstance().isBookActivated(context, guid);
    }

    /** whether the file list names the page folder's zip ("P03.zip"): the page loads apart */
    public boolean pageHasZip(String guid, String folderName) {
        return listed(guid, folderName + ".zip");
    }

    /** whether every file of the page folder that the file list names is on the device */
    public boolean pageIsDownloaded(String guid, String folderName) {
        JSONObject list = parse(getFileListContent(null, guid));
        JSONArray files = list == null ? null : list.optJSONArray("files");
        if (files == null || folderName == null) {
            return false;
        }
        String folder = ARUtil.getInstance().getBookAbsolutePath(guid);
        for (int i = 0; i < files.length(); i++) {
            String name = files.optJSONObject(i).optString("name");
            if (name.startsWith(folderName + "/") && !new File(folder, name).isFile()) {
                return false;
            }
        }
        return true;
    }

    private boolean listed(String guid, String name) {
        JSONObject list = parse(getFileListContent(null, guid));
        JSONArray files = list == null ? null : list.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            if (name.equals(files.optJSONObject(i).optString("name"))) {
                return true;
            }
        }
        return false;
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
