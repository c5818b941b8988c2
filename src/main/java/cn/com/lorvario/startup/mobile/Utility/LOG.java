/*
 * Passes the tag, message and throwable to Log.w only when Config.LOG_PRINT is true.
 */
package cn.com.lorvario.startup.mobile.Utility;

import android.util.Log;

/**
 * Log output, silent unless Config.LOG_PRINT.
 */
public class LOG {
    public static void w(String tag, String msg, Throwable tr) {
        if (Config.LOG_PRINT) {
            Log.w(tag, msg, tr);
        }
    }
}
