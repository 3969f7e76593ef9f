// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.business.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.Meta;
import kd.bos.host.Store;

public final class BaseDataUtils {
    private BaseDataUtils() {
    }

    /**
     * For each id, whether a stored record of any entity links to it through a basedata or
     * mulbasedata field aimed at that entity or at an entity on the same table.
     */
    public static Map<Object, BaseDataCheckRefrenceResult> existReferences(String entityId, Object[] ids) {
        String table = Meta.get(entityId).getTable();
        Set<String> linked = new HashSet<>();
        try {
            for (MainEntityType type : Meta.all()) {
                if (type.isStored() && hasLinkTo(type, table)) {
                    Store.query(type.getName()).forEach(record -> collect(record, table, linked));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<>();
        for (Object id : ids) {
            result.put(id, new BaseDataCheckRefrenceResult(linked.contains(String.valueOf(id))));
        }
        return result;
    }

    private static boolean aimsAt(FieldProp prop, String table) {
        MainEntityType target = prop.getTarget() == null ? null : Meta.get(prop.getTarget());
        return target != null && table.equals(target.getTable());
    }

    private static boolean hasLinkTo(DynamicObjectType type, String table) {
        for (Object p : type.getProperties()) {
            FieldProp prop = (FieldProp) p;
            if (aimsAt(prop, table) || "entry".equals(prop.getType())
                    && hasLinkTo(((EntryProp) prop).getDynamicCollectionItemPropertyType(), table)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the pks the object (and its rows) links to in that table. */
    private static void collect(DynamicObject obj, String table, Set<String> linked) {
        for (Object p : obj.getDataEntityType().getProperties()) {
            FieldProp prop = (FieldProp) p;
            if ("basedata".equals(prop.getType()) && aimsAt(prop, table)) {
                linked.add(String.valueOf(obj.rawValue(prop.getName())));
            } else if ("mulbasedata".equals(prop.getType()) && aimsAt(prop, table)) {
                obj.getDynamicObjectCollection(prop.getName()).forEach(r -> linked.add(String.valueOf(r.rawValue("fbasedataid"))));
            } else if ("entry".equals(prop.getType())) {
                ((DynamicObjectCollection) obj.get(prop.getName())).forEach(r -> collect(r, table, linked));
            }
        }
    }
}
