/*
 * Returns localized message templates for retrieval application scenes, each loaded by key from
 * the wtc-wtbd-common resources on every call. Placeholders such as {0} are returned unfilled, and
 * callers substitute them.
 */
package kd.wtc.wtbd.common.constants.retrieval;

import kd.bos.dataentity.resource.ResManager;

/**
 * 取数应用场景多语言文本（MessageFormat 模式）
 */
public class RetrievalRuleKDString {

    private RetrievalRuleKDString() {
    }

    /**
     * {0} 输入参数名称
     */
    public static String paramsNameExists() {
        return ResManager.loadKDString("输入参数名称“{0}”已存在，请修改。", "RetrievalRuleKDString_0", "wtc-wtbd-common");
    }

    /**
     * {0} 显示名称
     */
    public static String displayNameExists() {
        return ResManager.loadKDString("显示名称“{0}”已存在，请修改。", "RetrievalRuleKDString_1", "wtc-wtbd-common");
    }

    /**
     * {0} {1} 第一个取数项目的编码与名称，{2} {3} 第二个取数项目的编码与名称
     */
    public static String sameFieldListFromOneObject() {
        return ResManager.loadKDString("取数项目“{0} {1}”与“{2} {3}”取自同一实体的同一字段，请修改。", "RetrievalRuleKDString_2", "wtc-wtbd-common");
    }

    public static String firstSelectObj() {
        // Has no placeholders, so the text can be shown as returned.
        return ResManager.loadKDString("请先选择输入对象。", "RetrievalRuleKDString_3", "wtc-wtbd-common");
    }
}
