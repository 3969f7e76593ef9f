// Stand-in for the host platform API, written for this project.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a stored entity's form: new, or the record pkId. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setHasRight(boolean hasRight) {
    }

    public void setBillStatus(BillOperationStatus billStatus) {
    }
}
