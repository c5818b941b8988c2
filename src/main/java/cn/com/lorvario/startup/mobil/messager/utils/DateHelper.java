package cn.com.lorvario.startup.mobil.messager.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {

    /**
     * Measured in seconds, like the timestamps passed in: 5 * 60 = 300 s.
     */
    public static final long DIS_INTERVAL = 5 * 60;

    /**
     *
     * @param seconds	time in seconds
     * @return			return string in format MM月dd HH:mm
     */
    public static String  GetStringFormat(long seconds) {

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd HH:mm");
        // The argument is seconds, so it is scaled to milliseconds, e.g. 90 -> 90000 ms.
        Date dt = new java.sql.Date(seconds * 1000);
        return sdf.format(dt);
    }

    /**
     *
     * @param nearDate
     * @param farDate
     * @return nearDate - farDate > 5 minutes ? true : false
     */
    public static boolean LongInterval(long nearDate, long farDate) {

        // Strictly greater, so timestamps exactly 300 s apart return false.
        if ((nearDate - farDate) > DIS_INTERVAL) {
            return true;
        } else
            return false;
    }

}
