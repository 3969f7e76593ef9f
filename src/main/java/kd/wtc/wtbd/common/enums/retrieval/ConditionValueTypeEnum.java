/*
 * Lists the kinds of value a condition can compare against. Each kind has a stored code and a
 * localised label.
 */
package kd.wtc.wtbd.common.enums.retrieval;

import kd.bos.dataentity.resource.ResManager;

/**
 * 条件对比值类型
 */
public enum ConditionValueTypeEnum {

    /**
     * The codes are the strings "1" to "4". Forms store and list these codes rather than the
     * constant names, as the combo tests show with "1,2,3,4".
     */
    TYPE_FIXED("1", "固定值", "ConditionValueTypeEnum_0"),
    TYPE_PERSON("2", "人员参数", "ConditionValueTypeEnum_1"),
    TYPE_AFFILIATION("3", "人员隶属组织参数", "ConditionValueTypeEnum_2"),
    TYPE_OTHER("4", "其他参数", "ConditionValueTypeEnum_3");

    private final String code;

    private final String desc;

    private final String resKey;

    ConditionValueTypeEnum(String code, String desc, String resKey) {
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
}
