// Stand-in for the host platform API, written for this project.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;

/**
 * Runs an operation on records: save, submit and submitandaudit store the given objects (or the
 * records with the given ids); other operations have no server side here and succeed as they are.
 */
public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entityId, Object[] objsOrIds, OperateOption option) {
        OperationResult result = new OperationResult();
        boolean store = operateKey.matches("save|submit|submitandaudit");
        for (Object obj : objsOrIds) {
            DynamicObject record = obj instanceof DynamicObject ? (DynamicObject) obj : Store.load(entityId, obj);
            Object pk = record == null ? obj : record.getPkValue();
            result.getSuccessPkIds().add(store && record != null ? Store.save(record) : pk);
        }
        return result;
    }
}
