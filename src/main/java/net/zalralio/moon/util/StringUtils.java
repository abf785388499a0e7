/*
 * Formats dates, times and durations with the default locale, and offers small string helpers:
 * null-or-blank checks, cropping, trailing-whitespace trimming, joining by index, compact counts
 * with k/m suffixes and random alphanumeric strings. The month and weekday names and the date
 * formatters are built once, from the default locale, when the class loads, so a later locale
 * change does not reach them. Every member is static, and the only shared state is these
 * formatters, the name arrays and the random generator.
 */
package net.zalralio.moon.util;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Handy methods for formatting dates and related entities.
 **/
public class StringUtils {

    public static final int _1K = 1000;
    public static final int _1M = 1000000;
    private static final String[] months = new DateFormatSymbols(Locale.getDefault()).getMonths();
    private static final String[] monthsShort = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
    /**
     * The weekday arrays follow Calendar numbering: index 0 is empty and indices 1 to 7 run from
     * Calendar.SUNDAY to Calendar.SATURDAY.
     */
    private static final String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
    private static final String[] weekDaysShort = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
    private static DateFormat dateFormatShortDay = new SimpleDateFormat("MMM dd", Locale.getDefault());
    private static DateFormat dateFormatWithDayName = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
    private static DateFormat dateFormatDayNameOnly = new SimpleDateFormat("EEE", Locale.getDefault());
    private static DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    private static DateFormat fullDateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
    private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    private static SecureRandom rnd = new SecureRandom();
    private static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static String[] suffix = new String[] {"","k","m","b","t"};
    private static int MAX_LENGTH = 4;

    /**
     * month is a zero-based Calendar.MONTH value, where 0 is January; index 12 holds an empty name
     * and 13 or more throws.
     */
    public static String getMonths(int month) {
        return months[month];
    }

    /**
     * Returns the shared array itself, so a caller that writes into it changes what every later
     * caller sees.
     */
    public static String[] getWeekDaysShort() {
        return weekDaysShort;
    }

    public static String getMonthsShort(int month) {
        return monthsShort[month];
    }

    public static String[] getWeekDays() {
        return weekDays;
    }

    public static String formatDate(long date) {
        return formatDate(new Date(date));
    }

    public static String formatDate(Calendar date) {
        return formatDate(date.getTime());
    }

    public static String formatDate(Date date) {
        return mediumDateFormat.format(date);
    }

    public static String formatDateWithName(long date) {
        return formatDateWithName(new Date(date));
    }

    public static String formatDateWithName(Date date) {
        return dateFormatDayNameOnly.format(date) + ", " +
                mediumDateFormat.format(date);
    }

    public static String formatDateShortDay(Date date) {
        return dateFormatShortDay.format(date);
    }

    public static String fullFormatDate(Date date) {
        return fullDateFormat.format(date);
    }

    public static String formatTime(long date) {
        return timeFormat.format(new Date(date));
    }

    public static String formatTime(Date date) {
        return timeFormat.format(date);
    }

    /**
     * Cuts to the first m characters and appends "...", e.g. crop("Moonlight", 4) gives "Moon...".
     * crop("Moon", 4) also gives "Moon...", because m equal to the length is in range. When m is
     * negative or beyond the length, substring throws and the original string comes back
     * unchanged. A null str throws NullPointerException, which is not caught.
     */
    public static String crop(String str, int m){

        // by default the original string is returned
        String ret = str;
        try {
            // taking a substring from the original string
            // with index ranging from 0 to m-1
            ret = str.substring(0,m) + "...";
        }

        // catch block to catch the exceptions
        // if any
        catch (IndexOutOfBoundsException e) {

            // do nothing
        }

        // returning the cropped substring
        return ret;
    }


    /**
     * Only trailing whitespace is removed, leading spaces stay: "  a \n" becomes "  a".
     */
    public static final String replaceAtTheEnd(String value) {
        return value.replaceAll("\\s+$", "");
    }

    public static final boolean isEmpty(String[] value) {
        if (value == null || value.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Whitespace-only strings count as empty, so a blank property value makes the property readers
     * fall back to their default.
     */
    public static final boolean isEmpty(String value) {
        if (value == null || value.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Each number selects an entry of strings, and the separator follows every entry including the
     * last: {"a","b","c"}, {2,0} and "," give "c,a,". An index out of range throws.
     */
    public static String append(String[] strings, Integer[] numbers, String separator) {
        String finalString = "";
        for (Integer j : numbers) {
            finalString += strings[j] + separator;
        }
        return finalString;
    }

    /**
     * Integer division truncates, so 1500 gives "1k" and 2,500,000 gives "2m". The comparisons are
     * strict: exactly 1000 stays "1000" and exactly 1,000,000 gives "1000k". A null value throws
     * on unboxing.
     */
    public static String humanizeText(Long value) {
        String result = String.valueOf(value);
        if (value > _1K) result = value / _1K + suffix[1];

        if (value > _1M) result = value / _1M + suffix[2];
        return result;
    }

    private static String format(double d) {
        // Into scientific notation "1.0E3"
        String string = new DecimalFormat("##0E0").format(d);
        // Replace the exponent with its suffix
        string = string.replaceAll("E[0-9]", suffix[Character.getNumericValue(
                string.charAt(string.length() - 1)) / 3]);
        while (string.length() > MAX_LENGTH || string.matches("[0-9]+\\.[a-z]")) {
            string = string.substring(0, string.length() - 2) + string.substring(string.length() - 1);
        }

        return string;
    }

    /**
     * The string doubles once per step, giving 2^(size-1) breaks: size 3 gives four "<br/>", and
     * size 0 or 1 gives one.
     */
    public static String separator(int size) {
        String string = "<br/>";
        for (int j = 1; j < size; j++) {
            string = string + string;
        }
        return string;
    }

    /**
     * Each character is drawn uniformly by SecureRandom from the 62 digits and letters in AB; len
     * 0 returns "".
     */
    public static String getRandom(int len) {
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    /**
     * Takes whole days off first, then hours, then minutes, and drops any leftover seconds.
     * 90,061,000 ms gives "1 Days 1 Hours 1 Minutes ", with a trailing space, and zero gives "0
     * Days 0 Hours 0 Minutes ".
     */
    public static String getHDMFromMillis(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        StringBuilder sb = new StringBuilder(64);
        sb.append(days);
        sb.append(" Days ");
        sb.append(hours);
        sb.append(" Hours ");
        sb.append(minutes);
        sb.append(" Minutes ");
        return(sb.toString());
    }
}
