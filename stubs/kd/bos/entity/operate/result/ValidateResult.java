// Stand-in for the host platform API, written for this project.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** The errors one validator found. */
public class ValidateResult {
    private final List<OperateInfo> allErrorInfo = new ArrayList<>();

    public List<OperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
