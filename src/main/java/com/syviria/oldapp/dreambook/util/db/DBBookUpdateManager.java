package com.syviria.oldapp.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Per book: whether the backend has a newer package of it (1) and that package's create date.
 */
public class DBBookUpdateManager {

    public static final String TABLE = "book_update";

    private static DBBookUpdateManager sInstance;

    public static synchronized DBBookUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBBookUpdateManager();
        }
        return sInstance;
    }

    public void setBookUpdateState(Context context, String guid, int state) {
        ensureRow(context, guid);
        ContentValues values = new ContentValues();
        values.put("update_state", state);
        MXRDBManager.getInstance(context).getWritableDatabase().update(TABLE, values, "guid = ?", new String[]{guid});
    }

    public void setBookUpdateCreateDate(Context context, String guid, String createDate) {
        ensureRow(context, guid);
        ContentValues values = new ContentValues();
        values.put("create_date", createDate);
        MXRDBManager.getInstance(context).getWritableDatabase().update(TABLE, values, "guid = ?", new String[]{guid});
    }

    private void ensureRow(Context context, String guid) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        MXRDBManager.getInstance(context).getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }
}
