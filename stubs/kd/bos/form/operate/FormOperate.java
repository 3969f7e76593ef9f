// Stand-in for the host platform API, written for this project.
package kd.bos.form.operate;

/** An operation of a form, the source of its before/after events. */
public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
