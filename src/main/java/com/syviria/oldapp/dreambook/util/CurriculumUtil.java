package com.syviria.oldapp.dreambook.util;

import android.content.Context;

/**
 * A curriculum book's progress in the AR mode: the index of the page scanned last, kept for each
 * book.
 */
public class CurriculumUtil {

    private static final String PREFS = "curriculum";
    private static CurriculumUtil sInstance;

    public static synchronized CurriculumUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CurriculumUtil();
        }
        return sInstance;
    }

    /** the index of the page of the book scanned last, 0 before any */
    public int getScanIndex(Context context, String guid) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("scan_index_" + guid, 0);
    }
}
