// Stand-in for the host platform API, written for this project.
package kd.bos.form.operate;

/** An operation, by key. */
public abstract class AbstractOperate {
    private final String operateKey;

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
