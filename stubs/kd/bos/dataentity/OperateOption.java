// Stand-in for the host platform API, written for this project.
package kd.bos.dataentity;

/** Variables handed to an operation; no operation here reads them. */
public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
    }
}
