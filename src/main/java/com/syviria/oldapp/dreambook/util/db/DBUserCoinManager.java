package com.syviria.oldapp.dreambook.util.db;

import android.content.Context;
import android.database.Cursor;

/**
 * The coins that a user earned on this device and the backend has not been told of yet.
 */
public class DBUserCoinManager {

    private static DBUserCoinManager sInstance;

    public static synchronized DBUserCoinManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBUserCoinManager();
        }
        return sInstance;
    }

    /** @return the user's unsent coins, 0 when the user is not stored */
    public int getDeltaHotPointCount(Context context, String userId) {
        Cursor cursor = MXRDBManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT delta_hot_point_count FROM " + MXRDBManager.TABLE_USER + " WHERE user_id = ?",
                new String[]{userId});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void setDeltaHotPointCount(Context context, int count, int userId) {
        MXRDBManager.getInstance(context).getWritableDatabase().execSQL("UPDATE " + MXRDBManager.TABLE_USER
                + " SET delta_hot_point_count = ? WHERE user_id = ?", new Object[]{count, userId});
    }
}
