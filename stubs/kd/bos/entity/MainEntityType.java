// Stand-in for the host platform API, written for this project.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entity or form, as its metadata file describes it. */
public class MainEntityType extends DynamicObjectType {
    private String kind = "base";
    private String table;
    private boolean stringPk;
    private final List<String> plugins = new ArrayList<>();
    private final List<String> listPlugins = new ArrayList<>();
    private final Map<String, String> controls = new LinkedHashMap<>();
    private final Map<String, String> operations = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    /** bill, base or dynamic. */
    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public boolean isStored() {
        return !"dynamic".equals(kind);
    }

    public String getTable() {
        return table == null ? getName() : table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public boolean isStringPk() {
        return stringPk;
    }

    public void setStringPk(boolean stringPk) {
        this.stringPk = stringPk;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getListPlugins() {
        return listPlugins;
    }

    public Map<String, String> getControls() {
        return controls;
    }

    public Map<String, String> getOperations() {
        return operations;
    }
}
