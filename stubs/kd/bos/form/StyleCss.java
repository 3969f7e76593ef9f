// Stand-in for the host platform API, written for this project.
package kd.bos.form;

/** The size of a form's window; the console has none. */
public class StyleCss {
    public void setHeight(String height) {
    }

    public void setWidth(String width) {
    }
}
