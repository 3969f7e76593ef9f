// Stand-in for the host platform API, written for this project.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** An entity or entry type: its properties by lower-case name, "id" (the pk) included. */
public class DynamicObjectType {
    private final String name;
    protected final Map<String, IDataEntityProperty> props = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(IDataEntityProperty prop) {
        props.put(prop.getName().toLowerCase(), prop);
    }

    /** The property of that name, letter case ignored; null when there is none. */
    public IDataEntityProperty getProperty(String name) {
        return name == null ? null : props.get(name.toLowerCase());
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection all = new DataEntityPropertyCollection();
        all.addAll(props.values());
        return all;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }
}
