package com.syviria.oldapp.dreambook.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: its tables, and the rows of the logged-in user and the books.
 */
public class MXRDBManager extends SQLiteOpenHelper {

    public static final String DB_NAME = "dreambook.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_USER = "user";
    public static final String TABLE_DEVICE = "device";

    private static MXRDBManager sInstance;

    private MXRDBManager(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized MXRDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MXRDBManager(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (user_id INTEGER PRIMARY KEY, user_name TEXT,"
                + " is_login INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (user_id TEXT PRIMARY KEY, device_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
        onCreate(db);
    }

    /** the logged-in user's id, 0 when nobody is logged in */
    public int getLoginUserID() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT user_id FROM " + TABLE_USER + " WHERE is_login = 1 LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
