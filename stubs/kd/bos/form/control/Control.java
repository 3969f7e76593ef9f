// Stand-in for the host platform API, written for this project.
package kd.bos.form.control;

import kd.bos.form.IFormView;

/** A control of a form, by key. */
public class Control {
    private final String key;
    private final IFormView view;

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }
}
