// Stand-in for the host platform API, written for this project.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.host.Engine;
import kd.bos.host.Meta;
import kd.bos.host.Store;

/**
 * Runs an operation on records: save, submit and submitandaudit store the given objects (or the
 * records with the given ids); an operation whose metadata names server plug-ins hands the
 * records and the option to them; other operations succeed as they are.
 */
public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entityId, Object[] objsOrIds, OperateOption option) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object obj : objsOrIds) {
            records.add(obj instanceof DynamicObject ? (DynamicObject) obj : Store.load(entityId, obj));
        }
        DynamicObject[] found = records.stream().filter(r -> r != null).toArray(DynamicObject[]::new);
        for (String className : Meta.get(entityId).getOperationPlugins().getOrDefault(operateKey, new ArrayList<>())) {
            AbstractOperationServicePlugIn plugin = Engine.plugin(className);
            plugin.setOption(option);
            plugin.beginOperationTransaction(new BeginOperationTransactionArgs(found));
        }
        OperationResult result = new OperationResult();
        boolean store = operateKey.matches("save|submit|submitandaudit");
        for (int i = 0; i < objsOrIds.length; i++) {
            DynamicObject record = records.get(i);
            result.getSuccessPkIds().add(record == null ? objsOrIds[i] : store ? Store.save(record) : record.getPkValue());
        }
        return result;
    }
}
