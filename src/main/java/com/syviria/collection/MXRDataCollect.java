package com.syviria.collection;

import android.content.Context;

import com.syviria.oldapp.dreambook.util.DataCollection;

import java.util.UUID;

/**
 * Collects what the reader does (books and hot spots opened) within one session of the app.
 */
public class MXRDataCollect {

    private static MXRDataCollect sInstance;
    private Context mContext;
    private String mSessionId;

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
}
