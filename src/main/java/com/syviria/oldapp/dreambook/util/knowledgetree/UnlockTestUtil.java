package com.syviria.oldapp.dreambook.util.knowledgetree;

import android.content.Context;

/**
 * The chapters of a card book that its tests unlocked: each passed test unlocks the next chapter
 * (by its card name), kept for each book.
 */
public class UnlockTestUtil {

    private static final String PREFS = "unlock_test";

    /** the card name of the last chapter unlocked, "" before any test was passed */
    public static String getUnlockCourseID(Context context, String guid) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("unlock_course_" + guid, "");
    }

    /** whether the chapter is the one unlocked last */
    public static boolean getCurrentUnlockCourseID(Context context, String guid, String courseID) {
        return courseID != null && courseID.equals(getUnlockCourseID(context, guid));
    }
}
