/*
 * Lists the condition operators. Each has a stored code, used for persistence and by
 * ConditionFieldTypeEnum's lookups, and a localised display name.
 */
package kd.wtc.wtbd.common.enums.retrieval;

import kd.bos.dataentity.resource.ResManager;

/**
 * 条件对比符
 */
public enum RuleOperatorEnum {

    EQUALS("equals", "等于", "RuleOperatorEnum_0"),
    NOT_EQUALS("not_equals", "不等于", "RuleOperatorEnum_1"),
    GREATER("greater", "大于", "RuleOperatorEnum_2"),
    GREATER_EQUALS("greater_equals", "大于等于", "RuleOperatorEnum_3"),
    LESS("less", "小于", "RuleOperatorEnum_4"),
    LESS_EQUALS("less_equals", "小于等于", "RuleOperatorEnum_5"),
    LIKE("like", "包含", "RuleOperatorEnum_6"),
    IN("in", "在列表中", "RuleOperatorEnum_7"),
    NOT_IN("not_in", "不在列表中", "RuleOperatorEnum_8"),
    IS_NULL("is_null", "为空", "RuleOperatorEnum_9"),
    IS_NOT_NULL("is_not_null", "不为空", "RuleOperatorEnum_10");

    /**
     * This lowercase code, such as "greater", is what forms save and what getValueTypeByCondition
     * compares against. The constant name is not used for that.
     */
    private final String value;

    private final String name;

    private final String resKey;

    RuleOperatorEnum(String value, String name, String resKey) {
        this.value = value;
        this.name = name;
        this.resKey = resKey;
    }

    public String getValue() {
        return value;
    }

    /**
     * The name is resolved per call through ResManager. The picker returns this text with the
     * code; for example, greater comes back named 大于.
     */
    public String getName() {
        return ResManager.loadKDString(name, resKey, "wtc-wtbd-common");
    }
}
