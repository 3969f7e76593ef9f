// Stand-in for the host platform API, written for this project.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/** A server plug-in of an operation, named in the operation's metadata. */
public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** The records of the operation, before they are stored. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
