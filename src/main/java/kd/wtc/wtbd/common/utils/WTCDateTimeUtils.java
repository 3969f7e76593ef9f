/*
 * Offers static date formatting helpers.
 */
package kd.wtc.wtbd.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class WTCDateTimeUtils {

    private WTCDateTimeUtils() {
    }

    public static String format(Date date, String pattern) {
        // A null date returns null instead of throwing. A new SimpleDateFormat is built on each
        // call, so no formatter instance is shared between threads.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
