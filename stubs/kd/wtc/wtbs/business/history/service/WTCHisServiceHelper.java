// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

/** Filters of versioned base data. */
public final class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    /** Valid data: datastatus '1'. */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
