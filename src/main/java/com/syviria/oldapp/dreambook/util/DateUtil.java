/*
 * Formats and parses dates with a new SimpleDateFormat in the default locale on each call, and
 * turns milliseconds into a minutes-and-seconds clock.
 */
package com.syviria.oldapp.dreambook.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) throws ParseException {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(Date date, String pattern) throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state, and
        // one shared between threads could mix results.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date parse(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
    }

    /** a time in milliseconds as minutes and seconds: 83000 gives "01:23" */
    public static String calculate(int milliseconds) {
        int seconds = Math.max(milliseconds, 0) / 1000;
        // Minutes do not wrap into hours, so 3725000 ms gives "62:05"; negative values and
        // anything under 1000 give "00:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** a "yyyy-MM-dd HH:mm:ss" date */
    public static Date parse(String date) throws ParseException {
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(date);
    }
}
