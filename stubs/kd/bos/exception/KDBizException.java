// Stand-in for the host platform API, written for this project.
package kd.bos.exception;

/** A business error: its message is shown to the user. */
public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
