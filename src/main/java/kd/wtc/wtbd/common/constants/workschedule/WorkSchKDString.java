/*
 * Two localized, placeholder-free messages for work schedules, success of a batch adjustment and a
 * start date not yet filled, each loaded by key on every call.
 */
package kd.wtc.wtbd.common.constants.workschedule;

import kd.bos.dataentity.resource.ResManager;

/**
 * 工作日程表多语言文本
 */
public class WorkSchKDString {

    private WorkSchKDString() {
    }

    public static String updateSuccessTip() {
        return ResManager.loadKDString("批量调整成功。", "WorkSchKDString_0", "wtc-wtbd-common");
    }

    public static String startDateEmptyTip() {
        return ResManager.loadKDString("请先填写“开始日期”。", "WorkSchKDString_1", "wtc-wtbd-common");
    }
}
