// Stand-in for the host platform API, written for this project.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** One item of a drop-down: its value; the caption is not shown here. */
public class ComboItem {
    private String value;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.value = value;
    }

    public void setCaption(LocaleString caption) {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
