/*
 * Item expiry times are epoch seconds. getTimestampAfterMinutes gives such a time from now,
 * isExpired tells whether it has been reached, and formatTimestamp shows it as local date and time.
 */
package com.caldato.itemcontrol.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

    private TimeUtil() {
    }

    public static boolean isExpired(long expireTimestamp) {
        return System.currentTimeMillis() / 1000L >= expireTimestamp;
    }

    public static long getTimestampAfterMinutes(int minutes) {
        return System.currentTimeMillis() / 1000L + minutes * 60L;
    }

    public static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp * 1000L));
    }
}
