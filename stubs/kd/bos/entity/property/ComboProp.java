// Stand-in for the host platform API, written for this project.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

/** A drop-down field. */
public class ComboProp extends FieldProp {
    public ComboProp(String name, String type) {
        super(name, type);
    }

    /** The items of the metadata: value and caption. */
    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> items = new ArrayList<>();
        getItems().forEach((value, caption) -> items.add(new ValueMapItem(value, new LocaleString(caption))));
        return items;
    }
}
