/*
 * Converts a Gregorian calendar date to its Julian Day Number using only integer arithmetic; the
 * time zone and time of day play no part.
 */
package net.zalralio.astronomy;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateOps {

    /**
     * Julian Day Number of the calendar's date (the Julian Date at 12:00 UT of that day); the
     * time of day is ignored. Gregorian calendar.
     */
    public static long calendarToDay(GregorianCalendar c) {
        long y = c.get(Calendar.YEAR);
        long m = c.get(Calendar.MONTH) + 1;
        long d = c.get(Calendar.DAY_OF_MONTH);
        // Counts years from March, so that the leap day ends the year.
        long a = (14 - m) / 12;
        y = y + 4800 - a;
        m = m + 12 * a - 3;
        // For 2000-01-01: a=1, y=6799, m=10, so 1+306+2481635+1699-67+16-32045 = 2451545.
        return d + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
