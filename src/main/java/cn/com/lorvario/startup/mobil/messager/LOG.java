/*
 * Each method tests Config.LOG_PRINT on every call and, when it holds, hands tag and message
 * unchanged to the matching android.util.Log level; otherwise the message is dropped.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.util.Log;

import cn.com.lorvario.startup.mobil.messager.Utility.Config;

/**
 * Log output of the messager, printed only while Config.LOG_PRINT is on.
 */
public class LOG {

    public static void d(String tag, String msg) {
        if (Config.LOG_PRINT) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (Config.LOG_PRINT) Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (Config.LOG_PRINT) Log.i(tag, msg);
    }
}
