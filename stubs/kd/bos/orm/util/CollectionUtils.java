// Stand-in for the host platform API, written for this project.
package kd.bos.orm.util;

import java.util.Collection;

import kd.wtc.wtbs.common.util.WTCCollections;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return WTCCollections.isEmpty(c);
    }
}
