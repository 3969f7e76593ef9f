/*
 * Returns localized messages for retrieval scene settings: the feature being off, and checks on a
 * chosen parent group (an item used as parent, an attendance-item group, a different group type,
 * and a calculation type outside the parent's range). None has placeholders, and each call loads
 * the text by key from wtc-wtbd-common.
 */
package kd.wtc.wtbd.common.constants.scenecfg;

import kd.bos.dataentity.resource.ResManager;

/**
 * 取数场景配置多语言文本
 */
public class SceneCfgKDString {

    private SceneCfgKDString() {
    }

    /**
     * Shown when the retrieval feature is switched off.
     */
    public static String grayscaleStatusIsClosed() {
        return ResManager.loadKDString("取数功能未开启，请联系管理员。", "SceneCfgKDString_0", "wtc-wtbd-common");
    }

    public static String isFiledItem() {
        return ResManager.loadKDString("取数项目不能作为上级分组，请重新选择。", "SceneCfgKDString_1", "wtc-wtbd-common");
    }

    public static String isAttItem() {
        return ResManager.loadKDString("分组类型为考勤项目的分组不能作为上级分组，请重新选择。", "SceneCfgKDString_2", "wtc-wtbd-common");
    }

    public static String groupTypeDiff() {
        return ResManager.loadKDString("分组类型与上级分组的分组类型不一致，请修改。", "SceneCfgKDString_3", "wtc-wtbd-common");
    }

    public static String calcTypeDiff() {
        return ResManager.loadKDString("计算类型须在上级分组的计算类型范围内，请修改。", "SceneCfgKDString_4", "wtc-wtbd-common");
    }
}
