package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

/**
 * Hands the stored messages to a user: the inbox messages kept for every user become this
 * user's own, so that each user keeps their read state.
 */
public class HandleMessage {

    public static void handle(Context context, String userId) {
        MXRDBManager.getInstance(context).getWritableDatabase().execSQL("INSERT OR IGNORE INTO "
                + MXRDBManager.Tables.TABLE_INBOX + " SELECT ?, message_id, title, url, thumb_img, praise,"
                + " create_date, creater_name, creater_type, is_important, has_read FROM "
                + MXRDBManager.Tables.TABLE_INBOX + " WHERE user_id = -1", new Object[]{userId});
    }
}
