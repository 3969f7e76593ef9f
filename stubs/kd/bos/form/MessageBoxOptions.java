// Stand-in for the host platform API, written for this project.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel, YesNo
}
