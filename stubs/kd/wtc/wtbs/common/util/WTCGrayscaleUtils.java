// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util;

public final class WTCGrayscaleUtils {
    private WTCGrayscaleUtils() {
    }

    /** The retrieval function is on: setting wtc.retrieval.open. */
    public static boolean isRetrievalOpen() {
        return Boolean.parseBoolean(System.getProperty("wtc.retrieval.open", "true"));
    }
}
