// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.business.workschedule.datetypeadj;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;

/** Date-type adjustments (wtbd_datetypeadj) read from the store. */
public final class DateTypeAdjService {
    private static final DateTypeAdjService INSTANCE = new DateTypeAdjService();

    private DateTypeAdjService() {
    }

    public static DateTypeAdjService getInstance() {
        return INSTANCE;
    }

    /** Id -> the adjustment (its rows: date -> date type id), for the records found. */
    public Map<Long, DateTypeAdj> getDateTypeAdjMap(Collection<Long> adjIds) {
        Map<Long, DateTypeAdj> adjMap = new HashMap<>();
        for (Long adjId : adjIds) {
            DynamicObject adj = adjId == null ? null : Store.load("wtbd_datetypeadj", adjId);
            if (adj != null) {
                Map<Date, Long> rows = new LinkedHashMap<>();
                adj.getDynamicObjectCollection("entryentity").forEach(row -> rows.put(row.getDate("adjdate"), row.getLong("datetype_id")));
                adjMap.put(adjId, new DateTypeAdj(rows));
            }
        }
        return adjMap;
    }

    /** The special date linked to that adjustment; 0 when it has none or does not exist. */
    public Long getSpecialDateId(Long adjId) {
        DynamicObject adj = Store.load("wtbd_datetypeadj", adjId);
        return adj == null ? 0L : Long.valueOf(adj.getLong("specialdate_id"));
    }
}
