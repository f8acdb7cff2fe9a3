/*
 * Formats second-count strings as date text, using a new SimpleDateFormat on each call with the
 * default time zone.
 */
package com.client.xrxs.com.xrxsapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts. The String timestamps the server sends are in seconds.
 */
public class DateUtils {

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatTime(String seconds) {
        return formatTime(seconds, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(String seconds, String pattern) {
        // Multiplies by 1000 because Date takes milliseconds; a non-numeric string throws
        // NumberFormatException.
        return format(pattern, new Date(Long.parseLong(seconds) * 1000L));
    }
}
