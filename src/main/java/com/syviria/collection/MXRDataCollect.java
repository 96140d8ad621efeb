package com.syviria.collection;

import android.content.Context;

import com.syviria.oldapp.dreambook.util.DataCollection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Collects what the reader does (books and hot spots opened) within one session of the app.
 */
public class MXRDataCollect {

    private static MXRDataCollect sInstance;
    private Context mContext;
    private String mSessionId;
    /** the books being read: GUID to the time their reading started */
    private final Map<String, Long> mBookStarts = new HashMap<String, Long>();
    /** the hot spot playing: its id, book, kind and start */
    private String mHotId;
    private String mHotBook;
    private int mHotType;
    private long mHotStart;

    public static synchronized MXRDataCollect getInstance() {
        if (sInstance == null) {
            sInstance = new MXRDataCollect();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** starts a new session: the records that follow carry its id */
    public void initSessionId() {
        mSessionId = UUID.randomUUID().toString();
    }

    public void dispose() {
        mSessionId = null;
        mContext = null;
    }

    /** a link that the user tapped (type 2 a banner, 4 a zone), recorded with the user and the time */
    public void addStatisticsLink(int linkId, int linkType, int position, int userId, String bookGuid, int page, String time) {
        DataCollection.getInstance().addRecord("link", linkType + ":" + linkId + "@" + time, userId);
    }

    /** a book was opened in the reader (type: how it is read) */
    public synchronized void readBookStart(String guid, int type) {
        mBookStarts.put(guid, System.currentTimeMillis());
    }

    /** the book was left: its reading time goes to the records DataCollectService sends */
    public synchronized void readBookStop(String guid) {
        Long start = mBookStarts.remove(guid);
        if (start != null) {
            DataCollection.getInstance().addRecord("read", guid, (System.currentTimeMillis() - start) / 1000);
        }
    }

    /**
     * A hot spot of the book started playing (statisticsType: where it was touched; type: 2 audio,
     * 3 video, 4 picture, 5 web page).
     */
    public synchronized void readHotStart(String hotId, String guid, int statisticsType, int type) {
        mHotId = hotId;
        mHotBook = guid;
        mHotType = type;
        mHotStart = System.currentTimeMillis();
    }

    /** the hot spot stopped: its playing time goes to the records */
    public synchronized void readHotStop(int statisticsType, int type) {
        if (mHotBook != null) {
            DataCollection.getInstance().addRecord("hot_" + mHotType + "_" + mHotId, mHotBook,
                    (System.currentTimeMillis() - mHotStart) / 1000);
            mHotBook = null;
        }
    }
}
