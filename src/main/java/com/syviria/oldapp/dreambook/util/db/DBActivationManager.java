package com.syviria.oldapp.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;

/**
 * The books unlocked on this device (bought or activated), one row a book and user.
 */
public class DBActivationManager {

    public static final String TABLE = "activation";

    private static DBActivationManager sInstance;

    public static synchronized DBActivationManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBActivationManager();
        }
        return sInstance;
    }

    /** whether the logged-in user (or the guest) has unlocked the book */
    public boolean isBookActivated(Context context, String guid) {
        MXRDBManager db = MXRDBManager.getInstance(context);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE
                        + " WHERE guid = ? AND user_id = ?",
                new String[]{guid, String.valueOf(db.getLoginUserID())});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** whether anybody on this device has unlocked the book */
    public boolean isBookExist(Context context, String guid) {
        Cursor c = MXRDBManager.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT 1 FROM " + TABLE + " WHERE guid = ?", new String[]{guid});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** the book is unlocked for the logged-in user */
    public void activateBook(Context context, Book book) {
        MXRDBManager db = MXRDBManager.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("guid", book.getGUID());
        values.put("user_id", db.getLoginUserID());
        db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** an activation the server reports: state 0 unlocks the book for the user, others lock it */
    public void saveBookActivation(Context context, BookActivation activation) {
        if (activation.getActivatState() == 0) {
            Book book = new Book();
            book.setGUID(activation.getBookGUID());
            activateBook(context, book);
        } else {
            MXRDBManager db = MXRDBManager.getInstance(context);
            db.getWritableDatabase().delete(TABLE, "guid = ? AND user_id = ?",
                    new String[]{activation.getBookGUID(), String.valueOf(db.getLoginUserID())});
        }
    }
}
