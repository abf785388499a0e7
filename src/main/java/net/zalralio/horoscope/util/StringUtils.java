/*
 * Gives locale-aware name lookups and date formatting for display. The month and weekday name
 * tables and a medium-style date formatter are built once from the default locale at class load.
 * The string overloads parse a date text with Date.parse and show it either as short month plus
 * day or in the medium format.
 */
package net.zalralio.horoscope.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * Month indexes follow Calendar.MONTH, so 0 is the first month; the DateFormatSymbols arrays
     * also carry a thirteenth entry, which is usually empty.
     */
    private final static String[] months = new DateFormatSymbols(Locale.getDefault()).getMonths();

    private final static String[] monthsShort = new DateFormatSymbols(Locale.getDefault()).getShortMonths();

    /**
     * Weekday arrays are indexed from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), and index 0 is
     * empty; the getters return these shared arrays themselves.
     */
    private final static String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();

    private final static String[] weekDaysShort = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();

    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

    public static String getMonths(int month) {
        return months[month];
    }

    public static String[] getWeekDaysShort() {
        return weekDaysShort;
    }

    public static String getMonthsShort(int month) {
        return monthsShort[month];
    }

    public static String[] getWeekDays() {
        return weekDays;
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public static String formatDate(Calendar date) {
        return formatDate(date.getTime());
    }

    /**
     * Date.parse yields epoch milliseconds and throws IllegalArgumentException on text it cannot
     * parse. Example: a date in the third month gives Calendar.MONTH 2, so the result is that
     * short name, such as "Mar", a space and the day number.
     */
    public static String formatDate(String d) throws ParseException {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(Date.parse(d));
        return getMonthsShort(c.get(Calendar.MONTH)) + " " + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * DateFormat.format(Object) accepts the long from Date.parse as milliseconds, so no Date
     * object is built here.
     */
    public static String formatDateFull(String d) throws ParseException {
        return dateFormat.format(Date.parse(d));
    }

}
