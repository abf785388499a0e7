/*
 * Builds log tags by putting a prefix before the class's simple name, for example moon_ImageUtils,
 * and passes debug and error messages to android.util.Log unchanged.
 */
package net.zalralio.moon.util;

import android.util.Log;

/**
 * Log tags built from the class name, and the two log levels the app writes.
 */
public class LogHelper {

    private static final String LOG_PREFIX = "moon_";

    public static String makeLogTag(Class cls) {
        return LOG_PREFIX + cls.getSimpleName();
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
