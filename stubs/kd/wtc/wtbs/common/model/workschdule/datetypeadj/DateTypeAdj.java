// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.util.Date;
import java.util.Map;

/** A date-type adjustment: its rows, date -> date type id. */
public class DateTypeAdj {
    private final Map<Date, Long> adjDateTypeMap;

    public DateTypeAdj(Map<Date, Long> adjDateTypeMap) {
        this.adjDateTypeMap = adjDateTypeMap;
    }

    public Map<Date, Long> getAdjDateTypeMap() {
        return adjDateTypeMap;
    }
}
