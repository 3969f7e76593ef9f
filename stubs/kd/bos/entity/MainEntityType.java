// Stand-in for the host platform API, written for this project.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

/** An entity or form, as its metadata file describes it. */
public class MainEntityType extends DynamicObjectType {
    private String kind = "base";
    private String table;
    private boolean stringPk;
    private final List<String> plugins = new ArrayList<>();
    private final List<String> listPlugins = new ArrayList<>();
    private final Map<String, String> controls = new LinkedHashMap<>();
    private final Map<String, String> operations = new LinkedHashMap<>();
    private final Map<String, List<String>> operationPlugins = new LinkedHashMap<>();
    private final Set<String> mustInputOperations = new HashSet<>();

    public MainEntityType(String name) {
        super(name);
    }

    /** Every field by name, the fields of entry rows included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        addFields(this, fields);
        return fields;
    }

    private static void addFields(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp && "entry".equals(((EntryProp) prop).getType())) {
                addFields(((EntryProp) prop).getDynamicCollectionItemPropertyType(), fields);
            } else {
                fields.put(prop.getName(), prop);
            }
        }
    }

    /** bill, base or dynamic. */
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

    /** Operation key -> the server plug-ins it hands its records to. */
    public Map<String, List<String>> getOperationPlugins() {
        return operationPlugins;
    }

    /** The operations that check must-input fields before they start. */
    public Set<String> getMustInputOperations() {
        return mustInputOperations;
    }
}
