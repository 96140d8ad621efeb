package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

/**
 * The user's purchase logs, kept for the book screens.
 */
public class PurchaseLogsManager {

    private static PurchaseLogsManager sInstance;
    private final Context mContext;

    private PurchaseLogsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        sInstance = new PurchaseLogsManager(context);
    }

    public static PurchaseLogsManager getInstance() {
        return sInstance;
    }
}
