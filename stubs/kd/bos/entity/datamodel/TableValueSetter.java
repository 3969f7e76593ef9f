// Stand-in for the host platform API, written for this project.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Values for a batch of new entry rows: field, value, row. */
public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private final List<String> fields = new ArrayList<>();

    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(field, value);
    }

    public void addField(String field) {
        fields.add(field);
    }

    public void addRow(Object[] values) {
        int row = rows.size();
        for (int i = 0; i < values.length; i++) {
            set(fields.get(i), values[i], row);
        }
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
