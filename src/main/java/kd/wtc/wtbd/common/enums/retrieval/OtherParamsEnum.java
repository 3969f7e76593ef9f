/*
 * Lists the parameters that are neither person nor organisation ones: the period cycle
 * configuration, the current and previous cycle indexes, and the period start and end dates.
 * Unlike the person and affiliation enums, it has no static list method.
 */
package kd.wtc.wtbd.common.enums.retrieval;

import kd.bos.dataentity.resource.ResManager;

/**
 * 其他参数
 */
public enum OtherParamsEnum {

    /**
     * Each code is the value stored for the choice. For a Date field, the value picker offers only
     * periodstartdate and periodenddate, as the combo test checks.
     */
    PARAM_PERIOD_CIRCLE_CONFIG("periodcircleconfig", "期间循环配置", "OtherParamsEnum_0"),
    PARAM_QE_CUR_CYCLE_INDEX("qecurcycleindex", "当前循环序号", "OtherParamsEnum_1"),
    PARAM_QE_PRE_CYCLE_INDEX("qeprecycleindex", "上一循环序号", "OtherParamsEnum_2"),
    PARAM_PERIOD_START_DATE("periodstartdate", "期间开始日期", "OtherParamsEnum_3"),
    PARAM_PERIOD_END_DATE("periodenddate", "期间结束日期", "OtherParamsEnum_4");

    private final String code;

    private final String desc;

    private final String resKey;

    OtherParamsEnum(String code, String desc, String resKey) {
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
