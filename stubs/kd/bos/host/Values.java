// Stand-in for the host platform API, written for this project.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

/** Value conversion to a field's type, normalising for comparison, and display. */
public final class Values {
    private Values() {
    }

    /** The value of a new object: 0 for numbers, false, an empty collection, else null. */
    public static Object initial(FieldProp prop, DynamicObject owner) {
        switch (prop.getType()) {
            case "long":
                return 0L;
            case "integer":
                return 0;
            case "boolean":
                return false;
            case "entry":
            case "mulbasedata":
                return new DynamicObjectCollection(((EntryProp) prop).getDynamicCollectionItemPropertyType(), owner);
            default:
                return null;
        }
    }

    public static Object convert(FieldProp prop, Object value, DynamicObject owner) {
        if (value == null) {
            return initial(prop, owner);
        }
        switch (prop.getType()) {
            case "localetext":
                LocaleString text = new LocaleString();
                if (value instanceof Map) {
                    ((Map<?, ?>) value).forEach((k, v) -> text.put(String.valueOf(k), v == null ? null : v.toString()));
                } else {
                    text.setLocaleValue(value.toString());
                }
                return text;
            case "mulcombo":
                String s = value.toString();
                return s.isEmpty() || s.startsWith(",") ? s : "," + s + ",";
            case "boolean":
                return toNumber(value).signum() != 0;
            case "integer":
                return toNumber(value).intValue();
            case "long":
                return toNumber(value).longValue();
            case "decimal":
                return value instanceof String && ((String) value).trim().isEmpty() ? null : toNumber(value);
            case "date":
            case "datetime":
                return toDate(value);
            case "basedata":
                return pkOf(value, prop.getTarget());
            case "mulbasedata":
            case "entry":
                return rows((EntryProp) prop, value, owner);
            default:
                return value.toString();
        }
    }

    private static DynamicObjectCollection rows(EntryProp prop, Object value, DynamicObject owner) {
        DynamicObjectCollection rows = (DynamicObjectCollection) initial(prop, owner);
        boolean mul = "mulbasedata".equals(prop.getType());
        for (Object item : asList(value)) {
            DynamicObject row = rows.addNew();
            if (item instanceof DynamicObject) {
                DynamicObject src = (DynamicObject) item;
                if (mul && src.getDataEntityType().getProperty("fbasedataid") == null) {
                    row.set("fbasedataid", src);
                } else {
                    copy(src, row);
                }
            } else if (item instanceof Map && !mul) {
                ((Map<?, ?>) item).forEach((k, v) -> {
                    if (row.getDataEntityType().getProperty(k.toString()) != null) {
                        row.set(k.toString(), v);
                    }
                });
            } else {
                row.set("fbasedataid", item);
            }
        }
        return rows;
    }

    /** Copies the values of the properties both types have, entries row by row. */
    public static void copy(DynamicObject src, DynamicObject dst) {
        for (Object p : dst.getDataEntityType().getProperties()) {
            String name = ((FieldProp) p).getName();
            if (src.getDataEntityType().getProperty(name) != null) {
                dst.set(name, src.rawValue(name));
            }
        }
    }

    /** A collection, an array, a comma-separated text or a single value, as a list. */
    public static List<?> asList(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof CharSequence && value.toString().contains(",")) {
            List<String> parts = new ArrayList<>();
            for (String part : value.toString().split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
            return parts;
        }
        return Collections.singletonList(value);
    }

    /** The pk a basedata value (a pk, a record, or a record's map) stands for; null for none. */
    public static Object pkOf(Object value, String target) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).get("id");
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        MainEntityType type = Meta.get(target);
        if (type != null && type.isStringPk()) {
            return value.toString();
        }
        long pk = toNumber(value).longValue();
        return pk == 0 ? null : pk;
    }

    public static BigDecimal toNumber(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        String s = value.toString().trim();
        if (s.isEmpty() || "false".equalsIgnoreCase(s)) {
            return BigDecimal.ZERO;
        }
        return "true".equalsIgnoreCase(s) ? BigDecimal.ONE : new BigDecimal(s);
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String s = value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s);
        }
    }

    /**
     * A value ready to compare: null and blank text give "", numbers, booleans and dates a
     * BigDecimal, numeric or date text too, an object its pk.
     */
    public static Comparable<?> norm(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return "";
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Date) {
            return toNumber(value);
        }
        String s = value.toString().trim();
        if (s.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(s);
        }
        if (s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return toNumber(toDate(s));
        }
        return s;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        Comparable na = norm(a);
        Comparable nb = norm(b);
        if (na.getClass() != nb.getClass()) {
            return na.toString().compareTo(nb.toString());
        }
        return na.compareTo(nb);
    }

    /** The fields of an object as a map; a linked record as a map too when nested, else its pk. */
    public static Map<String, Object> toMap(DynamicObject obj, boolean nested) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object p : obj.getDataEntityType().getProperties()) {
            FieldProp prop = (FieldProp) p;
            Object value = obj.rawValue(prop.getName());
            if ("basedata".equals(prop.getType()) && nested && value != null) {
                DynamicObject linked = Store.load(prop.getTarget(), value);
                value = linked == null ? value : toMap(linked, false);
            } else if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toMap(row, nested)));
                value = rows;
            }
            map.put(prop.getName(), value);
        }
        return map;
    }

    /** A value as the console shows it. */
    public static String show(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return time.endsWith(" 00:00:00") ? time.substring(0, 10) : time;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            List<String> pks = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                pks.add(String.valueOf(row.rawValue("fbasedataid")));
            }
            return pks.toString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
