// Stand-in for the host platform API, written for this project.
package kd.bos.context;

/** The current request: its user, setting kd.user.id. */
public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("kd.user.id", "1"));
    }
}
