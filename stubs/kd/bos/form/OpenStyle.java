// Stand-in for the host platform API, written for this project.
package kd.bos.form;

/** How a form opens; the console opens every form the same way. */
public class OpenStyle {
    public void setShowType(ShowType showType) {
    }

    public void setInlineStyleCss(StyleCss style) {
    }
}
