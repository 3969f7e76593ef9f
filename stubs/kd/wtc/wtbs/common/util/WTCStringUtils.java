// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.utils.StringUtils;

public final class WTCStringUtils {
    private WTCStringUtils() {
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }
}
