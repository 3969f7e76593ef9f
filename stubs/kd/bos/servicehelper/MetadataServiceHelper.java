// Stand-in for the host platform API, written for this project.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Meta;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    /** The metadata of that entity; null when it has none. */
    public static MainEntityType getDataEntityType(String entityId) {
        return Meta.get(entityId);
    }
}
