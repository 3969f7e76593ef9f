/*
 * Supplies the localised labels for the work and rest segments of a take-card configuration.
 */
package kd.wtc.wtbd.common.takecard;

import kd.bos.dataentity.resource.ResManager;

/**
 * 取卡配置多语言文本
 */
public class TakeCardKDString {

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private TakeCardKDString() {
    }

    public static String workTime() {
        return ResManager.loadKDString("工作时段", "TakeCardKDString_0", "wtc-wtbd-common");
    }

    public static String restTime() {
        return ResManager.loadKDString("休息时段", "TakeCardKDString_1", "wtc-wtbd-common");
    }
}
