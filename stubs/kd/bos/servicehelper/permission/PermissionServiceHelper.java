// Stand-in for the host platform API, written for this project.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /** All orgs, or only those of setting kd.perm.orgs (comma-separated ids). */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityId, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (String org : System.getProperty("kd.perm.orgs", "").split(",")) {
            if (!org.trim().isEmpty()) {
                orgs.add(Long.valueOf(org.trim()));
            }
        }
        return new HasPermOrgResult(orgs.isEmpty(), orgs);
    }
}
