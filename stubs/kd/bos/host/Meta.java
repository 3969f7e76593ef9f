// Stand-in for the host platform API, written for this project.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

/** Loads form and entity metadata from metadata/ID.json on the class path. */
public final class Meta {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    private Meta() {
    }

    /** The metadata of that form or entity; null when it has none. */
    public static synchronized MainEntityType get(String id) {
        if (id == null) {
            return null;
        }
        if (!CACHE.containsKey(id)) {
            CACHE.put(id, null);
            CACHE.put(id, load(id));
        }
        return CACHE.get(id);
    }

    /** Every form and entity that has metadata on the class path. */
    public static List<MainEntityType> all() throws IOException {
        List<MainEntityType> types = new ArrayList<>();
        Enumeration<URL> dirs = Meta.class.getClassLoader().getResources("metadata");
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            List<String> names = new ArrayList<>();
            try (Stream<Path> files = Files.list(Paths.get(URI.create(dir.toString())))) {
                files.forEach(f -> names.add(f.getFileName().toString()));
            }
            for (String name : names) {
                if (name.endsWith(".json") && get(name.substring(0, name.length() - 5)) != null) {
                    types.add(get(name.substring(0, name.length() - 5)));
                }
            }
        }
        return types;
    }

    private static MainEntityType load(String id) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            JSONObject json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
            MainEntityType type = new MainEntityType(id);
            type.setKind(json.getString("type") == null ? "base" : json.getString("type"));
            type.setTable(json.getString("table"));
            type.setStringPk("string".equals(json.getString("pk")));
            type.addProperty(new FieldProp("id", type.isStringPk() ? "text" : "long"));
            addFields(type, json);
            addStrings(type.getPlugins(), json.getJSONArray("plugins"));
            addStrings(type.getListPlugins(), json.getJSONArray("listPlugins"));
            addMap(type.getControls(), json.getJSONObject("controls"));
            addOperations(type, json.getJSONObject("operations"));
            return type;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metadata of " + id, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void addFields(DynamicObjectType type, JSONObject json) {
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((name, spec) -> type.addProperty(field(name, spec)));
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((name, spec) -> {
                JSONObject entry = (JSONObject) spec;
                EntryType rows = new EntryType(name);
                rows.addProperty(new FieldProp("id", "long"));
                rows.setTable(entry.getString("table"));
                rows.setDefaultRows(entry.getIntValue("defaultRows"));
                addFields(rows, entry);
                type.addProperty(new EntryProp(name, "entry", rows));
            });
        }
    }

    private static FieldProp field(String name, Object spec) {
        JSONObject obj = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String[] kind = (spec instanceof String ? (String) spec : obj.getString("type")).split(":");
        FieldProp prop;
        if ("mulbasedata".equals(kind[0])) {
            EntryType rows = new EntryType(name);
            rows.addProperty(new FieldProp("id", "long"));
            FieldProp link = new FieldProp("fbasedataid", "basedata");
            link.setTarget(kind[1]);
            rows.addProperty(link);
            prop = new MulBasedataProp(name, kind[0], rows);
        } else if ("basedata".equals(kind[0])) {
            prop = new BasedataProp(name, kind[0]);
        } else if ("combo".equals(kind[0])) {
            prop = new ComboProp(name, kind[0]);
        } else if ("boolean".equals(kind[0])) {
            prop = new BooleanProp(name, kind[0]);
        } else {
            prop = new FieldProp(name, kind[0]);
        }
        prop.setTarget(kind.length > 1 ? kind[1] : null);
        if (obj.getString("name") != null) {
            prop.setDisplayName(new LocaleString(obj.getString("name")));
        }
        addMap(prop.getItems(), obj.getJSONObject("items"));
        prop.setDefaultValue(obj.get("default"));
        prop.setMustInput(obj.getBooleanValue("mustinput"));
        return prop;
    }

    /** Operation key -> its name, or an object with its name, server plug-ins and whether it checks must-input fields. */
    private static void addOperations(MainEntityType type, JSONObject operations) {
        if (operations != null) {
            operations.forEach((key, spec) -> {
                JSONObject obj = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
                type.getOperations().put(key, spec instanceof JSONObject ? obj.getString("name") : String.valueOf(spec));
                addStrings(type.getOperationPlugins().computeIfAbsent(key, k -> new ArrayList<>()), obj.getJSONArray("plugins"));
                if (obj.getBooleanValue("mustinput")) {
                    type.getMustInputOperations().add(key);
                }
            });
        }
    }

    private static void addStrings(Collection<String> to, Collection<Object> from) {
        if (from != null) {
            from.forEach(s -> to.add(s.toString()));
        }
    }

    private static void addMap(Map<String, String> to, JSONObject from) {
        if (from != null) {
            from.forEach((k, v) -> to.put(k, String.valueOf(v)));
        }
    }
}
