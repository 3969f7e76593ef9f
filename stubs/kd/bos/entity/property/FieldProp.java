// Stand-in for the host platform API, written for this project.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A field of an entity: its type (text, largetext, localetext, combo, mulcombo, boolean,
 * integer, long, decimal, date, datetime, basedata, mulbasedata, entry), the entity a basedata
 * field links to, its display name, its combo items, its default value and whether it is must-input.
 */
public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String type;
    private String target;
    private LocaleString displayName;
    private final Map<String, String> items = new LinkedHashMap<>();
    private Object defaultValue;
    private boolean mustInput;

    public FieldProp(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Map<String, String> getItems() {
        return items;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
