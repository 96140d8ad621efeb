package com.syviria.oldapp.dreambook.util.downloader;

import android.content.Context;

/**
 * Downloads the books' packages, one flow of books at a time.
 */
public class MXRDownloadManager {

    private static MXRDownloadManager sInstance;
    private final Context mContext;

    private MXRDownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MXRDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MXRDownloadManager(context);
        }
        return sInstance;
    }

    /** stops the downloads; the next getInstance starts anew */
    public void release() {
        synchronized (MXRDownloadManager.class) {
            sInstance = null;
        }
    }
}
