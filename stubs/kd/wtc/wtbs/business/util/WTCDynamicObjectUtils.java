// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /** The pk the basedata field links to; 0 when empty. */
    public static long getBaseDataId(DynamicObject obj, String field) {
        return obj.getLong(field + "_id");
    }
}
