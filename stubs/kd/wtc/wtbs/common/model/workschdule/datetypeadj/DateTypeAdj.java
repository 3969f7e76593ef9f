// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.util.Date;
import java.util.Map;

/** A date-type adjustment: its id and its rows, date -> date type id. */
public class DateTypeAdj {
    private final long id;
    private final Map<Date, Long> adjDateTypeMap;

    public DateTypeAdj(long id, Map<Date, Long> adjDateTypeMap) {
        this.id = id;
        this.adjDateTypeMap = adjDateTypeMap;
    }

    public long getId() {
        return id;
    }

    public Map<Date, Long> getAdjDateTypeMap() {
        return adjDateTypeMap;
    }
}
