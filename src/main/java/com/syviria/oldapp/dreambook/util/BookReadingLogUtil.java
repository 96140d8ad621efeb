package com.syviria.oldapp.dreambook.util;

import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reading log of a book, a small JSON file in its folder: the index of the page read last,
 * so the reader opens the book there again.
 */
public class BookReadingLogUtil {

    private static final String KEY_READ_INDEX = "readIndex";

    /** the page index stored in the log, 0 when there is none */
    public static int getReadIndex(String logPath) {
        try {
            return new JSONObject(DreamGroupCacheDataUtilOperate.getDataFromCache(logPath)).optInt(KEY_READ_INDEX, 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static void saveReadIndex(String logPath, int index) {
        try {
            DreamGroupCacheDataUtilOperate.writerDataToCache(logPath,
                    new JSONObject().put(KEY_READ_INDEX, index).toString());
        } catch (JSONException e) {
            MXRDebug.printError("saveReadIndex: " + e);
        }
    }
}
