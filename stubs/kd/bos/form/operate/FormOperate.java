// Stand-in for the host platform API, written for this project.
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.IOperate;

/** An operation of a form, the source of its before/after events. */
public class FormOperate extends AbstractOperate implements IOperate {
    private LocaleString operateName;

    public FormOperate(String operateKey) {
        super(operateKey);
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public void setOperateName(LocaleString operateName) {
        this.operateName = operateName;
    }
}
