// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util;

import java.util.Optional;

public final class WTCCollectionIndexUtil {
    private WTCCollectionIndexUtil() {
    }

    /** Element i, empty when the array is null or too short. */
    public static <T> Optional<T> getEleFromArr(T[] array, int i) {
        return array == null || i < 0 || i >= array.length ? Optional.empty() : Optional.ofNullable(array[i]);
    }
}
