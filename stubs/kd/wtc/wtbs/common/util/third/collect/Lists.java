// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public final class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return new ArrayList<>(java.util.Arrays.asList(elements));
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int size) {
        return new ArrayList<>(size);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return new ArrayList<>(size);
    }
}
