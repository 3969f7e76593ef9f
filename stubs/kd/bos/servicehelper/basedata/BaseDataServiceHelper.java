// Stand-in for the host platform API, written for this project.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    private BaseDataServiceHelper() {
    }

    /**
     * The base data an org may use: null (no filter) for the root org, setting kd.org.root;
     * otherwise the records it created or that are shared with all (control strategy 5).
     */
    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        if (String.valueOf(orgId).equals(System.getProperty("kd.org.root", "100000"))) {
            return null;
        }
        return new QFilter("createorg", "=", orgId).or("ctrlstrategy", "=", "5");
    }
}
