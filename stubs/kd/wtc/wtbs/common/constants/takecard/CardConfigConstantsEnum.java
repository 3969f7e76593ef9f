// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.constants.takecard;

import kd.bos.dataentity.resource.ResManager;

public enum CardConfigConstantsEnum {
    WORK_TIME_SEQ("工作时段", "CardConfigConstantsEnum_0"),
    REST_TIME_SEQ("休息时段", "CardConfigConstantsEnum_1");

    private final String text;
    private final String key;

    CardConfigConstantsEnum(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, "wtc-wtbs-common");
    }
}
