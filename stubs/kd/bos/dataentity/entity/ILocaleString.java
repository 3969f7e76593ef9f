// Stand-in for the host platform API, written for this project.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
