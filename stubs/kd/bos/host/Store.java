// Stand-in for the host platform API, written for this project.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store: per table, records keyed by pk, each a map of field -> value as held
 * (basedata as pk, entries as lists of rows). Reads build new objects, so nothing changes here
 * until a save.
 */
public final class Store {
    /**
     * The tables live only in these static maps for the life of the JVM, unlike the host platform,
     * which keeps its records in a database; clear() and restore(...) are the only ways to replace
     * them.
     */
    private static Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
    private static long seq = 1000;

    private Store() {
    }

    public static synchronized void clear() {
        tables = new HashMap<>();
        seq = 1000;
    }

    private static Map<String, Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private static MainEntityType type(String entityId) {
        MainEntityType type = Meta.get(entityId);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for entity " + entityId);
        }
        return type;
    }

    public static synchronized Object newPk(boolean stringPk) {
        return stringPk ? String.valueOf(seq++) : seq++;
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || Values.norm(pk).equals(Values.norm(0)) || "".equals(Values.norm(pk));
    }

    /** Stores the object (a new pk for a new one) with its entry rows; returns its pk. */
    public static synchronized Object save(DynamicObject obj) {
        MainEntityType type = (MainEntityType) obj.getDataEntityType();
        // Naming a table in the system property kd.store.failOn makes every save to that table
        // throw, a switch the host platform's storage does not have.
        if (type.getTable().equals(System.getProperty("kd.store.failOn"))) {
            throw new IllegalStateException("writes to " + type.getTable() + " fail (setting kd.store.failOn)");
        }
        Object pk = obj.getPkValue();
        if (isEmptyPk(pk)) {
            pk = newPk(type.isStringPk());
            obj.set("id", pk);
        } else if (pk instanceof Number) {
            seq = Math.max(seq, ((Number) pk).longValue() + 1);
        }
        for (String stamp : new String[] {"createtime", "modifytime"}) {
            if (type.getProperty(stamp) != null && obj.get(stamp) == null) {
                obj.set(stamp, new Date());
            }
        }
        Map<String, Object> raw = toRaw(obj);
        table(type.getTable()).computeIfAbsent(String.valueOf(pk), k -> new HashMap<>()).putAll(raw);
        return pk;
    }

    private static Map<String, Object> toRaw(DynamicObject obj) {
        Map<String, Object> raw = new HashMap<>();
        for (Object p : obj.getDataEntityType().getProperties()) {
            FieldProp prop = (FieldProp) p;
            String name = prop.getName().toLowerCase();
            Object value = obj.rawValue(name);
            if ("entry".equals(prop.getType())) {
                EntryType rowType = (EntryType) ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (isEmptyPk(row.getPkValue())) {
                        row.set("id", newPk(false));
                    }
                    rows.add(toRaw(row));
                }
                if (rowType.getTable() == null) {
                    raw.put(name, rows);
                } else {
                    Map<String, Map<String, Object>> table = table(rowType.getTable());
                    table.values().removeIf(r -> Values.compare(r.get("fid"), obj.getPkValue()) == 0);
                    rows.forEach(r -> {
                        r.put("fid", obj.getPkValue());
                        table.put(String.valueOf(r.get("id")), r);
                    });
                }
            } else if ("mulbasedata".equals(prop.getType())) {
                List<Object> pks = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> pks.add(row.rawValue("fbasedataid")));
                raw.put(name, pks);
            } else if (value instanceof LocaleString) {
                raw.put(name, new LocaleString(value.toString()));
            } else {
                raw.put(name, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        }
        return raw;
    }

    private static DynamicObject fromRaw(Map<String, Object> raw, DynamicObjectType type) {
        DynamicObject obj = type.createInstance();
        for (Object p : type.getProperties()) {
            FieldProp prop = (FieldProp) p;
            String name = prop.getName().toLowerCase();
            if ("entry".equals(prop.getType())) {
                EntryType rowType = (EntryType) ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                List<?> stored = (List<?>) raw.get(name);
                if (rowType.getTable() != null) {
                    stored = new ArrayList<>(table(rowType.getTable()).values());
                    stored.removeIf(r -> Values.compare(((Map<?, ?>) r).get("fid"), raw.get("id")) != 0);
                }
                if (stored != null) {
                    for (Object row : stored) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> rowRaw = (Map<String, Object>) row;
                        rows.add(fromRaw(rowRaw, rowType));
                    }
                }
            } else if (raw.containsKey(name)) {
                obj.set(name, raw.get(name));
            }
        }
        return obj;
    }

    /** The record of that entity with that pk, or null. */
    public static synchronized DynamicObject load(String entityId, Object pk) {
        MainEntityType type = type(entityId);
        Map<String, Object> raw = table(type.getTable()).get(String.valueOf(pk));
        return raw == null ? null : fromRaw(raw, type);
    }

    /** The records of that entity that pass every filter (null filters are skipped). */
    public static synchronized List<DynamicObject> query(String entityId, QFilter... filters) {
        MainEntityType type = type(entityId);
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> raw : new ArrayList<>(table(type.getTable()).values())) {
            DynamicObject obj = fromRaw(raw, type);
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass &= filter == null || filter.test(obj);
            }
            if (pass) {
                found.add(obj);
            }
        }
        return found;
    }

    /** A copy of the whole store, for a transaction to roll back to. */
    public static synchronized Object snapshot() {
        Map<String, Map<String, Map<String, Object>>> copy = new HashMap<>();
        tables.forEach((name, records) -> {
            Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
            records.forEach((pk, raw) -> rows.put(pk, new HashMap<>(raw)));
            copy.put(name, rows);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        // Rolls back by putting the copied maps in place of the live ones, where the host platform
        // rolls back a database transaction.
        tables = (Map<String, Map<String, Map<String, Object>>>) snapshot;
    }
}
