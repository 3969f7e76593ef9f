// Stand-in for the host platform API, written for this project.
package kd.bos.entity.operate.result;

public class OperateInfo {
    private final String message;

    public OperateInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
