// Stand-in for the host platform API, written for this project.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entry (or a multi-basedata field): a collection of rows of its item type. */
public class EntryProp extends FieldProp {
    private final DynamicObjectType itemType;

    public EntryProp(String name, String type, DynamicObjectType itemType) {
        super(name, type);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
