/*
 * Formats the current time, epoch seconds and millisecond durations as strings.
 */
package io.xlink.home.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getNowTiime() {
        Date date = new Date();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MMddHHmm");
        return sDateFormat.format(date);
    }

    public static String getTiem(long date) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        // The argument is in seconds, so it is scaled to milliseconds for Date.
        String times = sdr.format(new Date(date * 1000));
        return times;
    }

    public static String formatDuring(long mss) {
        // Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second; leftover milliseconds
        // are dropped.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return days + " 天 " + hours + " 小时 " + minutes + " 分 " + seconds
                + " 秒 ";
    }

}
