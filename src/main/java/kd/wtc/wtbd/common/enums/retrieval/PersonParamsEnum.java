/*
 * Lists the person parameters a condition value can refer to, with stored codes and localised
 * labels.
 */
package kd.wtc.wtbd.common.enums.retrieval;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人员参数
 */
public enum PersonParamsEnum {

    PARAM_PERSON("person", "考勤人员", "PersonParamsEnum_0"),
    PARAM_ATT_FILE("attfile", "考勤档案", "PersonParamsEnum_1");

    private final String code;

    private final String desc;

    private final String resKey;

    PersonParamsEnum(String code, String desc, String resKey) {
        this.code = code;
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, resKey, "wtc-wtbd-common");
    }

    /**
     * Returns the constants in declaration order, so the picker lists person before attfile.
     */
    public static List<PersonParamsEnum> getPersonParams() {
        return Arrays.asList(values());
    }
}
