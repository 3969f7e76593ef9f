// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.enums;

/** The date properties: the pk of each wtbd_dateproperty record. */
public enum DateAttribute {
    WORKDAY(1L), RESTDAY(2L), HOLIDAY(3L);

    private final Long id;

    DateAttribute(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
