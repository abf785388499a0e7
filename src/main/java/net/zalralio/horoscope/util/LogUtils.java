package net.zalralio.horoscope.util;

import android.util.Log;

/**
 * Every entry uses one fixed tag; the argument is the message text itself.
 */
public class LogUtils {

    public static void sError(String tag) {
        Log.e("Zalralio", tag);
    }

    public static void sDebug(String tag) {
        Log.d("Zalralio", tag);
    }

    public static void sInfo(String tag) {
        Log.i("Zalralio", tag);
    }

}
