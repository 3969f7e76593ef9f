/*
 * Holds a drop-down item as a title (name) and a stored value; identity rests on the title alone.
 */
package kd.wtc.wtbd.common.enums;

import java.util.Objects;

/**
 * 下拉项：标题与值；标题相同即视为同一项
 */
public class EnumInfo {

    private String name;

    private String value;

    public EnumInfo() {
    }

    public EnumInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name is compared. For example, items (A, x) and (A, y) are equal even though
        // their values differ, and two items with null names are equal.
        return o instanceof EnumInfo && Objects.equals(name, ((EnumInfo) o).name);
    }

    @Override
    public int hashCode() {
        // The hash uses the name alone, so it stays consistent with equals.
        return Objects.hashCode(name);
    }
}
