/*
 * Lists the organisation parameters a person can be tied to, each with a stored code and a
 * localised label.
 */
package kd.wtc.wtbd.common.enums.retrieval;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人员隶属组织参数
 */
public enum AffiliationParamsEnum {

    PARAM_ADMIN_ORG("adminorg", "行政组织", "AffiliationParamsEnum_0"),
    PARAM_COMPANY("company", "所属公司", "AffiliationParamsEnum_1");

    private final String code;

    private final String desc;

    private final String resKey;

    AffiliationParamsEnum(String code, String desc, String resKey) {
        this.code = code;
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        // The label is loaded through ResManager under resKey in the wtc-wtbd-common project, with
        // the Chinese text given as the default string.
        return ResManager.loadKDString(desc, resKey, "wtc-wtbd-common");
    }

    /**
     * Declaration order is kept, so callers receive adminorg first and then company.
     */
    public static List<AffiliationParamsEnum> getAffiliationParams() {
        return Arrays.asList(values());
    }
}
