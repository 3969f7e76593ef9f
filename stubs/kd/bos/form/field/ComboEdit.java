// Stand-in for the host platform API, written for this project.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.host.FormView;

/** The edit of a combo field: the items it offers. */
public class ComboEdit extends FieldEdit {
    public ComboEdit(String key, IFormView view) {
        super(key, view);
    }

    public void setComboItems(List<ComboItem> items) {
        ((FormView) getView()).getComboItems().put(getKey(), items);
    }
}
