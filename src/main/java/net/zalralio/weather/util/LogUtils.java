package net.zalralio.weather.util;

import android.util.Log;

/**
 * Every message uses the tag "Zalralio", so one log filter shows them all.
 */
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
