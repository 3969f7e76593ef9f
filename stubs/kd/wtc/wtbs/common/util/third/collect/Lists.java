// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public final class Lists {
    private Lists() {
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return new ArrayList<>(size);
    }
}
