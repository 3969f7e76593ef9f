// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

import kd.wtc.wtbs.common.util.WTCCollections;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return WTCCollections.isEmpty(c);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return WTCCollections.isNotEmpty(c);
    }
}
