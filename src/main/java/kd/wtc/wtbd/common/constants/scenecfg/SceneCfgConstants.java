package kd.wtc.wtbd.common.constants.scenecfg;

/**
 * 取数场景配置常量
 */
public interface SceneCfgConstants {
}
