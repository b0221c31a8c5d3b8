/*
 * Formats dates for display. The seconds-string overloads scale to milliseconds and pass on to the
 * millisecond formatter, and the class also has a countdown formatter and a same-day check on the
 * device's default calendar.
 */
package com.brivonia.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting. String times are Unix timestamps in seconds, as the server sends them; long
 * times are milliseconds.
 */
public class DateUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    public static String format(String pattern, long millis) {
        // A new formatter is made on each call, so callers on different threads never share a
        // SimpleDateFormat; the default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String format(String pattern, String seconds) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text; "60"
        // becomes 60000 ms.
        return format(pattern, Long.parseLong(seconds) * 1000);
    }

    public static String format(String seconds) {
        return format(DEFAULT_PATTERN, seconds);
    }

    public static String formatTime(long millis) {
        return format(DEFAULT_PATTERN, millis);
    }

    /**
     * A countdown as hours, minutes and seconds, for example 3725 gives "01:02:05".
     */
    public static String formatCountdown(int seconds) {
        // Hours do not wrap at 24: 90000 gives 25, 1500 % 60 = 0 and 0, so "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static boolean isNotToday(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        // Year and day-of-year must both match; day-of-year alone would count the same date a year
        // earlier as today.
        return then.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || then.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR);
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
