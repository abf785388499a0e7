/*
 * Supplies the default time zone's standard and daylight offsets as fractions of a day, and
 * formats day fractions such as rise and set times as HH:MM.
 */
package net.zalralio.astronomy;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeOps {

    private static final double MILLIS_PER_DAY = 86400000.0;

    /**
     * Standard offset of the default time zone from UT, in days (east positive).
     */
    public static double tzOffsetInDays() {
        // The raw offset leaves out daylight saving; for example, +3600000 ms gives 0.041667 days.
        return TimeZone.getDefault().getRawOffset() / MILLIS_PER_DAY;
    }

    /**
     * Daylight-saving offset in force at the calendar's moment, in days.
     */
    public static double dstOffsetInDays(GregorianCalendar c) {
        return c.get(Calendar.DST_OFFSET) / MILLIS_PER_DAY;
    }

    /**
     * Formats a fraction of the day as "HH:MM"; a negative fraction means no event: "--:--".
     */
    public static String formatTime(double dayFraction) {
        if (dayFraction < 0) {
            return "--:--";
        }
        // Rounds to whole minutes and wraps 1440 to 0. For example, 0.75 gives 1080 minutes,
        // "18:00", and 0.9999 gives "00:00".
        long minutes = Math.round(dayFraction * 1440) % 1440;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
