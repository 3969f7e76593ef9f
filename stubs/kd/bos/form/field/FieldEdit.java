// Stand-in for the host platform API, written for this project.
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.host.FormView;

/** The edit of a field. */
public class FieldEdit extends Control {
    public FieldEdit(String key, IFormView view) {
        super(key, view);
    }

    public void setMustInput(boolean mustInput) {
        ((FormView) getView()).setState("mustinput", getKey(), mustInput);
    }
}
