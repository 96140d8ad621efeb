package com.syviria.oldapp.dreambook.util;

import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * How often each hot spot of a book was played, kept in others/read_time.json of the book's
 * folder: read once when the reader opens, counted up as buttons are touched, saved on leaving.
 */
public class ReadTimeUtils {

    private final String mPath;
    private final Map<String, Integer> mReadTimes = new HashMap<String, Integer>();

    public ReadTimeUtils(String bookPath) {
        mPath = new File(bookPath, "others" + File.separator + "read_time.json").getAbsolutePath();
    }

    public void read() {
        mReadTimes.clear();
        try {
            JSONObject times = new JSONObject(DreamGroupCacheDataUtilOperate.getDataFromCache(mPath));
            for (Iterator<String> ids = times.keys(); ids.hasNext(); ) {
                String id = ids.next();
                mReadTimes.put(id, times.optInt(id));
            }
        } catch (JSONException e) {
            // no counts yet
        }
    }

    public void save() {
        DreamGroupCacheDataUtilOperate.writerDataToCache(mPath, new JSONObject(mReadTimes).toString());
    }

    /** counts one more play of the hot spot; its count now */
    public int addReadTime(String id) {
        int times = getReadTimeById(id) + 1;
        mReadTimes.put(id, times);
        return times;
    }

    public int getReadTimeById(String id) {
        Integer times = mReadTimes.get(id);
        return times == null ? 0 : times;
    }
}
