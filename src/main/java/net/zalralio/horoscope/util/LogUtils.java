/*
 * Thin wrappers that send error, debug and info messages to the Android log under one fixed tag.
 */
package net.zalralio.horoscope.util;

import android.util.Log;

public class LogUtils {

    public static void sError(String msg) {
        Log.e("Zalralio", msg);
    }

    public static void sDebug(String msg) {
        Log.d("Zalralio", msg);
    }

    public static void sInfo(String msg) {
        Log.i("Zalralio", msg);
    }

}
