// Stand-in for the host platform API, written for this project.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Values;

/** A condition on a property path, chained with and/or, evaluated left to right. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        chain.add(new Object[] {true, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new Object[] {false, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the object passes this filter and its chain. */
    public boolean test(DynamicObject obj) {
        // Filters are evaluated here in memory on loaded objects, one chained link at a time from
        // left to right, where the host platform turns a QFilter into a database query.
        boolean pass = matches(obj);
        for (Object[] link : chain) {
            QFilter next = (QFilter) link[1];
            pass = (Boolean) link[0] ? pass && next.test(obj) : pass || next.test(obj);
        }
        return pass;
    }

    private boolean matches(DynamicObject obj) {
        List<Object> actual = new ArrayList<>();
        collect(obj, property, actual);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp);
        for (Object one : actual) {
            if (test(one)) {
                return !negative;
            }
        }
        return negative;
    }

    private boolean test(Object one) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return Values.compare(one, value) == 0;
            case "in":
            case "not in":
                return Values.asList(value).stream().anyMatch(v -> Values.compare(one, v) == 0);
            case ">":
                return Values.compare(one, value) > 0;
            case ">=":
                return Values.compare(one, value) >= 0;
            case "<":
                return Values.compare(one, value) < 0;
            case "<=":
                return Values.compare(one, value) <= 0;
            case "like":
                // Only % is a wildcard here and an underscore matches itself, unlike SQL LIKE,
                // where an underscore matches any one character.
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q");
                return one != null && Pattern.compile(regex, Pattern.DOTALL).matcher(one.toString()).matches();
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    /** The values a path reaches; a collection on the way gives one per row. */
    private static void collect(Object obj, String path, List<Object> out) {
        if (obj instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) obj) {
                collect(row.getDataEntityType().getProperty("fbasedataid") != null && !path.isEmpty()
                        ? row.get("fbasedataid") : row, path, out);
            }
            return;
        }
        if (path.isEmpty() || obj == null) {
            out.add(obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : obj);
            return;
        }
        DynamicObject entity = (DynamicObject) obj;
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = entity.get(head);
        if (value instanceof DynamicObjectCollection && dot < 0) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                out.add(row.getDataEntityType().getProperty("fbasedataid") != null ? row.rawValue("fbasedataid") : row.getPkValue());
            }
            return;
        }
        collect(value, dot < 0 ? "" : path.substring(dot + 1), out);
    }
}
