// Stand-in for the host platform API, written for this project.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A multi-basedata field: rows of its item type, each holding one pk in fbasedataid. */
public class MulBasedataProp extends EntryProp {
    public MulBasedataProp(String name, String type, DynamicObjectType itemType) {
        super(name, type, itemType);
    }
}
