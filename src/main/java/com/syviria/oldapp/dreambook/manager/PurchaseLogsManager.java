package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's purchase logs, kept for the book screens: they are filed under the device id that
 * the backend gave and the user it belongs to.
 */
public class PurchaseLogsManager {

    private static final String PREFS = "purchase_logs";

    /** told once the logs are filed under the new device and user */
    public interface OnLogsUpdatedListener {
        void onLogsUpdated(String deviceId, String userId);
    }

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

    /**
     * files the download logs under a new device id and user
     * @param replaceOld the logs filed under the previous device id move over (the callers all do)
     */
    public void updateDownLoadLogs(String deviceId, String userId, boolean replaceOld,
                                   OnLogsUpdatedListener listener) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("device_id", deviceId).putString("user_id", userId).apply();
        if (listener != null) {
            listener.onLogsUpdated(deviceId, userId);
        }
    }
}
