package com.syviria.oldapp.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Per-user values of the local database: the device id that the backend gave each user, the
 * visitor's row.
 */
public class DBUserManager {

    private static DBUserManager sInstance;

    public static synchronized DBUserManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBUserManager();
        }
        return sInstance;
    }

    /** @return the stored device id, "" when none */
    public String getDeviceId(Context context, String userId) {
        Cursor cursor = MXRDBManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT device_id FROM " + MXRDBManager.TABLE_DEVICE + " WHERE user_id = ?",
                new String[]{userId});
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public void setDeviceId(Context context, String userId, String deviceId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("device_id", deviceId);
        MXRDBManager.getInstance(context).getWritableDatabase().insertWithOnConflict(
                MXRDBManager.TABLE_DEVICE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @return the user's name, "" when the user is not stored */
    public String getUserName(Context context, String userId) {
        Cursor cursor = MXRDBManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT user_name FROM " + MXRDBManager.TABLE_USER + " WHERE user_id = ?",
                new String[]{userId});
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /** whether the visitor (user 0) has its row */
    public boolean isVisitorExist(Context context) {
        Cursor cursor = MXRDBManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + MXRDBManager.TABLE_USER + " WHERE user_id = 0", null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
