/*
 * Static helpers over the device clock: a day count between two millisecond instants, a leap-year
 * test, the time zone offset and a relative "ago" string, all of which read the current time
 * through getTime.
 */
package net.zalralio.moon.util;

import android.content.Context;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Day counts and times shared by events and messages.
 */
public class DateUtils {

    private static final double DAY = 86400000.0;

    /**
     * Whole days from one instant to another, negative when the second lies before the first.
     */
    public static long daysBetween(long from, long to) {
        // Rounds to the nearest whole day, so a 23- or 25-hour day across a clock change still
        // counts as 1. For 36 hours the ratio is 1.5, which rounds to 2, while -36 hours rounds to
        // -1.
        return Math.round((to - from) / DAY);
    }

    public static boolean isLeapYear(int year) {
        // Uses the full Gregorian century rule, so 2000 is a leap year and 1900 is not.
        return new GregorianCalendar().isLeapYear(year);
    }

    /**
     * Offset of the device time zone from UTC now, in milliseconds.
     */
    public static long getOffsetTime() {
        // getOffset takes the current instant, so the result includes daylight saving time when it
        // is in effect now.
        return TimeZone.getDefault().getOffset(getTime());
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * How long ago, for an elapsed time in milliseconds: "5 minutes ago", "2 days ago".
     */
    public static String getTimeString(Context context, long elapsed) {
        long now = getTime();
        // elapsed is turned back into an absolute time by subtracting it from now. With minute
        // resolution, spans shorter than a minute are not shown in seconds.
        return android.text.format.DateUtils.getRelativeTimeSpanString(now - elapsed, now,
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
