// Stand-in for the host platform API, written for this project.
package kd.bos.entity.property;

/** A basedata field: the pk of a record of its target entity. */
public class BasedataProp extends FieldProp {
    public BasedataProp(String name, String type) {
        super(name, type);
    }
}
