package com.syviria.collection;

import android.content.Context;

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
}
