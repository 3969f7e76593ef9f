// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.business.workschedule.datetypeadj;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/** Date-type adjustments (wtbd_datetypeadj) read from the store. */
public final class DateTypeAdjService {
    private static final DateTypeAdjService INSTANCE = new DateTypeAdjService();

    private DateTypeAdjService() {
    }

    public static DateTypeAdjService getInstance() {
        return INSTANCE;
    }

    /** The special date linked to that adjustment; 0 when it has none or does not exist. */
    public Long getSpecialDateId(Long adjId) {
        DynamicObject adj = Store.load("wtbd_datetypeadj", adjId);
        return adj == null ? 0L : Long.valueOf(adj.getLong("specialdate_id"));
    }
}
