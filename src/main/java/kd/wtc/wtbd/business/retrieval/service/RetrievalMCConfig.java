/*
 * Reads retrieval settings from JVM system properties on every getter call. Nothing is cached, so
 * a changed property is seen on the next call.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.List;

/**
 * 取数配置参数，取自系统设置
 */
public class RetrievalMCConfig {

    private RetrievalMCConfig() {
    }

    public static RetrievalMCConfig defaultConfig() {
        return new RetrievalMCConfig();
    }

    /**
     * 不显示的取数分组
     */
    public List<Long> getHiddenRetrievalGroupIds() {
        return ids("wtbd.retrieval.hiddenGroupIds");
    }

    /**
     * 不显示的取数项目
     */
    public List<Long> getHiddenRetrievalItemIds() {
        return ids("wtbd.retrieval.hiddenItemIds");
    }

    /**
     * 取数应用场景最多可适用的组织数
     */
    public int getRetrievalMaxApplyGroupSize() {
        // Defaults to 50 when unset; a value that is not an integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(System.getProperty("wtbd.retrieval.maxApplyGroupSize", "50"));
    }

    /**
     * Parses a comma-separated list of ids: "1, ,2" gives [1, 2], an unset property gives an empty
     * list, and a piece that is not a number throws NumberFormatException.
     */
    private static List<Long> ids(String key) {
        List<Long> ids = new ArrayList<>();
        for (String id : System.getProperty(key, "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }
}
