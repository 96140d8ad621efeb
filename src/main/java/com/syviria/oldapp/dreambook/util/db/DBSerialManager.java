package com.syviria.oldapp.dreambook.util.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * The serial numbers of serial-locked books: a serial stays locked until its row says it is
 * unlocked (bound to an account).
 */
public class DBSerialManager {

    public static final String TABLE = "serial";

    private static DBSerialManager sInstance;

    public static synchronized DBSerialManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBSerialManager();
        }
        return sInstance;
    }

    public boolean isSerialLocked(Context context, String serialNum) {
        if (TextUtils.isEmpty(serialNum)) {
            return false;
        }
        Cursor cursor = MXRDBManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT locked FROM " + TABLE + " WHERE serial_num = ?", new String[]{serialNum});
        try {
            return !cursor.moveToFirst() || cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }
}
