// Stand-in for the host platform API, written for this project.
package kd.bos.form.container;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.host.FormView;

/** A wizard's step bar: the step it is set to is printed. */
public class Wizard extends Control {
    public Wizard(String key, IFormView view) {
        super(key, view);
    }

    public void setWizardCurrentStep(java.util.Map<String, Object> step) {
        ((FormView) getView()).print("wizard " + getKey() + ": " + JSON.toJSONString(new java.util.TreeMap<>(step)));
    }
}
