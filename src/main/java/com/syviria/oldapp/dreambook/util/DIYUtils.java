package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

/**
 * DIY books (books a user made).
 */
public class DIYUtils {

    /** whether the DIY book was made by the signed-in user (its press id is the user's id) */
    public static boolean isMyDiyBook(Context context, Book book) {
        if (book == null || !"200".equals(book.getBookType())) {
            return false;
        }
        int userId = MXRDBManager.getInstance(context).getLoginUserID();
        return userId != 0 && String.valueOf(userId).equals(book.getPressID());
    }
}
