/*
 * Finds which of the given retrieval items in wtbd_scenefieldcfg have a config linked, and maps
 * each such item's id to that config's name, using a single query.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 取数项目配置查询
 */
public class RetrievalConfigHelper {

    private RetrievalConfigHelper() {
    }

    /**
     * @param itemIds 取数项目id
     * @return 已设置配置的项目id -> 配置名称
     */
    public static Map<String, String> queryUsedItemConfigMap(Set<String> itemIds) {
        // Sized for every requested id, but items with no config, and ids with no row in the
        // table, get no entry, so the map can be smaller than the input.
        Map<String, String> used = new HashMap<>(itemIds.size());
        DynamicObject[] items = new HRBaseServiceHelper("wtbd_scenefieldcfg").query("id,config",
                new QFilter[]{new QFilter("id", "in", itemIds)});
        for (DynamicObject item : items) {
            DynamicObject config = item.getDynamicObject("config");
            if (config != null) {
                used.put(item.getString("id"), config.getString("name"));
            }
        }
        return used;
    }
}
