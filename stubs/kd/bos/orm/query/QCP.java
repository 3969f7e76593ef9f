// Stand-in for the host platform API, written for this project.
package kd.bos.orm.query;

/** Comparison operators of QFilter. */
public final class QCP {
    public static final String in = "in";
    public static final String not_in = "not in";

    private QCP() {
    }
}
