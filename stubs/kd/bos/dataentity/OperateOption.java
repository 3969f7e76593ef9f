// Stand-in for the host platform API, written for this project.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** Variables handed to an operation and read by its server plug-ins. */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
