/*
 * Maps a condition field's type code to the comparison operators and value kinds it allows, and
 * maps an operator to the value kinds it accepts. All three lookups compare the given code against
 * the constants' codes, so an unknown or null code matches nothing. A UI that combines the
 * field-type lookup with the operator lookup narrows the value-kind choices on both sides.
 */
package kd.wtc.wtbd.common.enums.retrieval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 条件字段类型：决定可选的对比符与对比值类型
 */
public enum ConditionFieldTypeEnum {

    /**
     * Each constant's code is the Java type name that callers pass in as fieldType, such as
     * "BigDecimal" for TYPE_NUM.
     */
    TYPE_TEXT("String"),
    TYPE_NUM("BigDecimal"),
    TYPE_DATE("Date"),
    TYPE_ENUM("Enum"),
    TYPE_ID("Id");

    private final String code;

    ConditionFieldTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @param fieldType 字段类型编码
     * @return 该类型可用的对比符；未知类型为空
     */
    public static List<RuleOperatorEnum> getJudgeConditionByType(String fieldType) {
        // Every known type starts with equals and not_equals and ends with is_null and
        // is_not_null. For example, "BigDecimal" yields equals, not_equals, greater,
        // greater_equals, less, less_equals, is_null, is_not_null.
        List<RuleOperatorEnum> operators = new ArrayList<>(Arrays.asList(RuleOperatorEnum.EQUALS, RuleOperatorEnum.NOT_EQUALS));
        if (TYPE_NUM.code.equals(fieldType) || TYPE_DATE.code.equals(fieldType)) {
            operators.addAll(Arrays.asList(RuleOperatorEnum.GREATER, RuleOperatorEnum.GREATER_EQUALS,
                    RuleOperatorEnum.LESS, RuleOperatorEnum.LESS_EQUALS));
        } else if (TYPE_TEXT.code.equals(fieldType)) {
            operators.addAll(Arrays.asList(RuleOperatorEnum.LIKE, RuleOperatorEnum.IN, RuleOperatorEnum.NOT_IN));
        } else if (TYPE_ENUM.code.equals(fieldType) || TYPE_ID.code.equals(fieldType)) {
            operators.addAll(Arrays.asList(RuleOperatorEnum.IN, RuleOperatorEnum.NOT_IN));
        } else {
            // An unknown type returns here, before the null checks are appended, so it gets no
            // operators at all rather than only the two null checks.
            return Collections.emptyList();
        }
        operators.addAll(Arrays.asList(RuleOperatorEnum.IS_NULL, RuleOperatorEnum.IS_NOT_NULL));
        return operators;
    }

    /**
     * @param fieldType 字段类型编码
     * @return 该类型可用的对比值类型；未知类型为空
     */
    public static List<ConditionValueTypeEnum> getValueTypeByFieldType(String fieldType) {
        // Id fields are the only type offered person and affiliation parameters, giving codes 1,
        // 2, 3 and 4.
        if (TYPE_ID.code.equals(fieldType)) {
            return Arrays.asList(ConditionValueTypeEnum.TYPE_FIXED, ConditionValueTypeEnum.TYPE_PERSON,
                    ConditionValueTypeEnum.TYPE_AFFILIATION, ConditionValueTypeEnum.TYPE_OTHER);
        }
        if (TYPE_NUM.code.equals(fieldType) || TYPE_DATE.code.equals(fieldType)) {
            return Arrays.asList(ConditionValueTypeEnum.TYPE_FIXED, ConditionValueTypeEnum.TYPE_OTHER);
        }
        // Text and enum values can only be typed in or picked, so the fixed kind is the only
        // choice.
        if (TYPE_TEXT.code.equals(fieldType) || TYPE_ENUM.code.equals(fieldType)) {
            return Collections.singletonList(ConditionValueTypeEnum.TYPE_FIXED);
        }
        return Collections.emptyList();
    }

    /**
     * @param operator 对比符
     * @return 对比符允许的对比值类型：为空类无值，列表与包含只取固定值
     */
    public static List<ConditionValueTypeEnum> getValueTypeByCondition(String operator) {
        // The null checks compare against nothing, so no value kind is allowed.
        if (RuleOperatorEnum.IS_NULL.getValue().equals(operator) || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operator)) {
            return Collections.emptyList();
        }
        if (RuleOperatorEnum.IN.getValue().equals(operator) || RuleOperatorEnum.NOT_IN.getValue().equals(operator)
                || RuleOperatorEnum.LIKE.getValue().equals(operator)) {
            // List and contains operators take literal values only, so parameter kinds are
            // excluded.
            return Collections.singletonList(ConditionValueTypeEnum.TYPE_FIXED);
        }
        // Any other operator, including an unknown or null one, allows all four kinds in
        // declaration order, codes 1 to 4.
        return Arrays.asList(ConditionValueTypeEnum.values());
    }
}
