// Stand-in for the host platform API, written for this project.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.Store;
import kd.bos.host.Values;

/**
 * A data entity. Basedata values are kept as the linked pk and read from the store; paths run
 * through basedata with dots, and "field_id" reads a linked pk.
 */
public class DynamicObject {
    static {
        // JSON: the fields, basedata as the linked record (its own links as pks), rows as arrays
        SerializeConfig.getGlobalInstance().put(DynamicObject.class,
                (serializer, object, name, type, features) -> serializer.write(Values.toMap((DynamicObject) object, true)));
    }

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (Object p : type.getProperties()) {
            FieldProp prop = (FieldProp) p;
            values.put(prop.getName().toLowerCase(), Values.initial(prop, this));
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** The value as held: a basedata field gives its pk. */
    public Object rawValue(String name) {
        return values.get(prop(name, true).getName().toLowerCase());
    }

    public Object get(String path) {
        FieldProp prop = prop(path, false);
        if (prop != null) {
            Object value = values.get(prop.getName().toLowerCase());
            return "basedata".equals(prop.getType()) && value != null ? Store.load(prop.getTarget(), value) : value;
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            return head == null ? null : ((DynamicObject) head).get(path.substring(dot + 1));
        }
        if (path.toLowerCase().endsWith("_id")) {
            return rawValue(path.substring(0, path.length() - 3));
        }
        throw new IllegalArgumentException("no property " + path + " in " + type.getName());
    }

    public void set(String name, Object value) {
        FieldProp prop = prop(name, true);
        values.put(prop.getName().toLowerCase(), Values.convert(prop, value, this));
    }

    private FieldProp prop(String name, boolean required) {
        FieldProp prop = (FieldProp) type.getProperty(name);
        if (prop == null && required) {
            throw new IllegalArgumentException("no property " + name + " in " + type.getName());
        }
        return prop;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        return Values.toNumber(get(path)).longValue();
    }

    public int getInt(String path) {
        return Values.toNumber(get(path)).intValue();
    }

    public boolean getBoolean(String path) {
        return Values.toNumber(get(path)).signum() != 0;
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null ? null : Values.toNumber(value);
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public LocaleString getLocaleString(String path) {
        return (LocaleString) get(path);
    }

    @Override
    public String toString() {
        return type.getName() + "[" + getPkValue() + "]";
    }
}
