// Stand-in for the host platform API, written for this project.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

/**
 * The data of one open form: its entity, the current row of each entry, and the
 * property-changed events it fires on a real change outside beginInit/endInit.
 */
public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int init;

    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
    }

    /** A new entity with the metadata defaults and each entry's default rows. */
    public void createNewData() {
        data = type.createInstance();
        applyDefaults(data);
    }

    public void setData(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    private static void applyDefaults(DynamicObject obj) {
        for (Object p : obj.getDataEntityType().getProperties()) {
            FieldProp prop = (FieldProp) p;
            if (prop.getDefaultValue() != null) {
                obj.set(prop.getName(), prop.getDefaultValue());
            }
            if ("entry".equals(prop.getType())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                for (int i = ((EntryType) rows.getDynamicObjectType()).getDefaultRows(); i > 0; i--) {
                    applyDefaults(rows.addNew());
                }
            }
        }
    }

    /** The entries leading to the object that holds this key: empty for the header, null when unknown. */
    public List<String> ownerPath(String key) {
        return search(type, key, new ArrayList<>());
    }

    private static List<String> search(DynamicObjectType in, String key, List<String> path) {
        if (in.getProperty(key) != null) {
            return path;
        }
        for (Object p : in.getProperties()) {
            if (p instanceof EntryProp && "entry".equals(((FieldProp) p).getType())) {
                List<String> deeper = new ArrayList<>(path);
                deeper.add(((FieldProp) p).getName());
                List<String> found = search(((EntryProp) p).getDynamicCollectionItemPropertyType(), key, deeper);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public FieldProp getProperty(String key) {
        List<String> path = ownerPath(key);
        if (path == null) {
            throw new IllegalArgumentException("no field " + key + " in " + type.getName());
        }
        DynamicObjectType in = type;
        for (String entry : path) {
            in = ((EntryProp) in.getProperty(entry)).getDynamicCollectionItemPropertyType();
        }
        return (FieldProp) in.getProperty(key);
    }

    /** The object holding the key: the header, or a row (row, and parentRow for a sub-entry; -1: current). */
    private DynamicObject holder(String key, int row, int parentRow) {
        List<String> path = ownerPath(key);
        if (path == null) {
            throw new IllegalArgumentException("no field " + key + " in " + type.getName());
        }
        DynamicObject obj = data;
        for (int i = 0; i < path.size(); i++) {
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(path.get(i));
            int index = i == path.size() - 1 ? row : i == path.size() - 2 ? parentRow : -1;
            index = index < 0 ? getEntryCurrentRowIndex(path.get(i)) : index;
            if (index < 0 || index >= rows.size()) {
                return null;
            }
            obj = rows.get(index);
        }
        return obj;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // The includeEntry flag is ignored in this stub, which returns the same entity for both
        // overloads with its entry rows as held, whereas the platform's model uses the flag to say
        // whether entry data is to be included.
        return data;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        return getValue(key, row, -1);
    }

    @Override
    public Object getValue(String key, int row, int parentRow) {
        DynamicObject holder = holder(key, row, parentRow);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, -1);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        DynamicObject holder = holder(key, row, parentRow);
        if (holder == null) {
            return;
        }
        Object old = holder.get(key);
        Object oldRaw = holder.rawValue(key);
        holder.set(key, value);
        if (init == 0 && !Objects.equals(oldRaw, holder.rawValue(key))) {
            ChangeData change = new ChangeData(holder.get(key), old);
            listener.accept(new PropertyChangedArgs(getProperty(key), new ChangeData[] {change}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObject holder = holder(entryKey, -1, -1);
        return holder == null ? new DynamicObjectCollection(
                ((EntryProp) getProperty(entryKey)).getDynamicCollectionItemPropertyType(), null)
                : holder.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        applyDefaults(rows.addNew());
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] indexes = new int[Math.max(count, 0)];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    /** New rows with the given values, set without property-changed events. */
    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Map<String, Object> row : values.getRows()) {
            DynamicObject obj = rows.get(createNewEntryRow(entryKey));
            row.forEach(obj::set);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** The current row: the one last selected, else the first; -1 for an empty entry. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = holder(entryKey, -1, -1) == null ? 0 : getEntryEntity(entryKey).size();
        int row = currentRows.getOrDefault(entryKey, 0);
        return size == 0 ? -1 : Math.min(row, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    /** Nothing here asks whether the data changed. */
    @Override
    public void setDataChanged(boolean changed) {
    }
}
