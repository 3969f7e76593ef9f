// Stand-in for the host platform API, written for this project.
package kd.bos.entity.property;

/** A yes/no field. */
public class BooleanProp extends FieldProp {
    public BooleanProp(String name, String type) {
        super(name, type);
    }
}
