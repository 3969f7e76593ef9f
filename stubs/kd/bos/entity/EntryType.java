// Stand-in for the host platform API, written for this project.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The row type of an entry; table is set when its rows are records of their own table. */
public class EntryType extends DynamicObjectType {
    private String table;
    private int defaultRows;

    public EntryType(String name) {
        super(name);
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }
}
