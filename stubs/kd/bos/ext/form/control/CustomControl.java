// Stand-in for the host platform API, written for this project.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.host.FormView;

/** A custom control: the data sent to it is printed. */
public class CustomControl extends Control {
    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        ((FormView) getView()).print("custom " + getKey() + ": " + JSON.toJSONString(data));
    }
}
