// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public final class WTCHisService {
    private WTCHisService() {
    }

    /** Locked: the page shows a stored record read-only. */
    public static boolean isLock(IFormView view) {
        Object pk = view.getModel().getDataEntity().getPkValue();
        return view.getFormShowParameter().getStatus() == OperationStatus.VIEW && pk != null && !"0".equals(pk.toString());
    }
}
