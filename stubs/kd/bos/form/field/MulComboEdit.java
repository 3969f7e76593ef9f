// Stand-in for the host platform API, written for this project.
package kd.bos.form.field;

import kd.bos.form.IFormView;

/** The edit of a multi-select combo field. */
public class MulComboEdit extends ComboEdit {
    public MulComboEdit(String key, IFormView view) {
        super(key, view);
    }
}
