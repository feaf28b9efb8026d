/*
 * Turns a Unix timestamp in seconds, given as a decimal string, into a date string in the default
 * time zone.
 */
package com.renmevo.merchant.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampToString {
    public static String getStrTime(String timestamp) {
        String time = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Throws NumberFormatException on null or non-numeric input; the seconds are scaled to
        // milliseconds, so "1" becomes 1000 ms.
        long seconds = Long.valueOf(timestamp);
        time = sdf.format(new Date(seconds * 1000L));

        return time;

    }

    public static String getStrTime2(String timestamp) {
        String time = null;

        // Date only, with no time part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long seconds = Long.valueOf(timestamp);
        time = sdf.format(new Date(seconds * 1000L));

        return time;

    }
}
