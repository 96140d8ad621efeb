package com.syviria.oldapp.dreambook.util;

/**
 * String checks: null and "" are empty.
 */
public class StringKit {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
