// Stand-in for the host platform API, written for this project.
package kd.bos.entity.property;

/** A drop-down field. */
public class ComboProp extends FieldProp {
    public ComboProp(String name, String type) {
        super(name, type);
    }
}
