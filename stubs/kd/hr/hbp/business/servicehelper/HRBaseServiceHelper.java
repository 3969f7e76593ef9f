// Stand-in for the host platform API, written for this project.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Reads and writes the records of one entity; the field lists are not needed here. */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(Meta.get(entityName), null);
        rows.addAll(Store.query(entityName, filters));
        return rows;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter... filters) {
        return query(null, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Meta.get(entityName).createInstance();
    }

    public Object[] save(DynamicObject[] objs) {
        return update(objs);
    }

    public Object[] update(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.save(obj);
        }
        return objs;
    }

    /** The first record passing the filter, or the record with that pk; null when none. */
    public DynamicObject queryOne(String fields, Object filterOrPk) {
        if (filterOrPk instanceof QFilter) {
            List<DynamicObject> found = Store.query(entityName, (QFilter) filterOrPk);
            return found.isEmpty() ? null : found.get(0);
        }
        return Store.load(entityName, filterOrPk);
    }
}
