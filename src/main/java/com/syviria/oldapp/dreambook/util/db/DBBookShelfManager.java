package com.syviria.oldapp.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shelf's side of the book table: the books of each shelf page, their order (order_index,
 * smallest first) and the removal of a book with its files.
 */
public class DBBookShelfManager {

    /** the shelf pages' types, as ShelfFragment names them */
    private static final int TYPE_READED = 0;
    private static final int TYPE_DOWNLOADED = 1;
    private static final int TYPE_LIKE = 2;

    private static DBBookShelfManager sInstance;

    public static synchronized DBBookShelfManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBBookShelfManager();
        }
        return sInstance;
    }

    /** the bit of Book.shelfType that puts a book on the page of this type */
    private static int shelfBit(int type) {
        switch (type) {
            case TYPE_READED:
                return 2;
            case TYPE_DOWNLOADED:
                return 4;
            case TYPE_LIKE:
                return 1;
            default:
                return 0;
        }
    }

    /** the books of the shelf page of this type, in order-index order */
    public ArrayList<Book> getShelfItem(Context context, int type) {
        int bit = shelfBit(type);
        ArrayList<Book> items = new ArrayList<>();
        for (Book book : MXRDBManager.getInstance(context).getAllBooks()) {
            if ((book.getShelfType() & bit) != 0) {
                items.add(book);
            }
        }
        return items;
    }

    /** the books read on this device, the last read first */
    public List<Book> getReadBooks(Context context) {
        Map<String, Book> books = new HashMap<>();
        for (Book book : getShelfItem(context, TYPE_READED)) {
            books.put(book.getGUID(), book);
        }
        List<Book> items = new ArrayList<>();
        Cursor cursor = MXRDBManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT guid FROM " + MXRDBManager.TABLE_BOOK + " WHERE shelf_type & ? != 0"
                        + " ORDER BY last_read DESC", new String[]{String.valueOf(shelfBit(TYPE_READED))});
        try {
            while (cursor.moveToNext()) {
                Book book = books.get(cursor.getString(0));
                if (book != null) {
                    items.add(book);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** the book was opened: it is on the last-read page, first, and read once more */
    public void markRead(Context context, String guid) {
        MXRDBManager.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE " + MXRDBManager.TABLE_BOOK + " SET shelf_type = shelf_type | ?,"
                        + " read_time = read_time + 1, last_read = ? WHERE guid = ?",
                new Object[]{shelfBit(TYPE_READED), System.currentTimeMillis(), guid});
    }

    /** the smallest order index of the shelf, 0 when it is empty */
    public int getMinOrderIndex(Context context) {
        return orderIndexBound(context, "MIN");
    }

    /** the largest order index of the shelf, 0 when it is empty */
    public int getMaxOrderIndex(Context context) {
        return orderIndexBound(context, "MAX");
    }

    private int orderIndexBound(Context context, String function) {
        Cursor cursor = MXRDBManager.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT " + function + "(order_index) FROM " + MXRDBManager.TABLE_BOOK
                        + " WHERE shelf_type & ? != 0", new String[]{String.valueOf(shelfBit(TYPE_LIKE))});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** saves the order of the list: each book's order index becomes its position */
    public void updateOrderIndex(Context context, List<Book> books) {
        SQLiteDatabase db = MXRDBManager.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < books.size(); i++) {
                books.get(i).setOrderIndex(i);
                writeOrderIndex(db, books.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** saves the order index that the book holds */
    public void updateBookOrderIndex(Context context, Book book) {
        writeOrderIndex(MXRDBManager.getInstance(context).getWritableDatabase(), book);
    }

    private void writeOrderIndex(SQLiteDatabase db, Book book) {
        ContentValues values = new ContentValues();
        values.put("order_index", book.getOrderIndex());
        db.update(MXRDBManager.TABLE_BOOK, values, "guid = ?", new String[]{book.getGUID()});
    }

    /** removes the book's row and its folder of downloaded files */
    public void deleteBookAndData(Context context, String guid) {
        MXRDBManager.getInstance(context).getWritableDatabase()
                .delete(MXRDBManager.TABLE_BOOK, "guid = ?", new String[]{guid});
        FileOperator.delFolder(ARUtil.getInstance().getBookstoreFolder() + guid + File.separator);
    }
}
