/*
 * Three independent queries over retrieval items: the config id of one item, the groups that
 * directly hold category-1 items, and the items whose unique code appears in some formula set's
 * formula text. Each call reads the tables again and no state is kept between calls.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 取数项目查询
 */
public class RetrievalItemHelper {

    private RetrievalItemHelper() {
    }

    /**
     * @param id 取数项目id
     * @return 项目关联的配置id，无配置时为 0
     */
    public static long getConfigIdById(Long id) {
        DynamicObject item = new HRBaseServiceHelper("wtbd_scenefieldcfg").queryOne("id,config", id);
        // A row that does not exist also yields 0, so callers cannot tell "no such item" apart
        // from "no config".
        return item == null ? 0L : item.getLong("config_id");
    }

    /**
     * @return 至少有一个取数项目（类别 1）直属的分组id
     */
    public static List<Long> getGroupIdsHasItems() {
        DynamicObject[] items = new HRBaseServiceHelper("wtbd_scenefieldcfg").query("parent",
                new QFilter[]{new QFilter("category", "=", "1")});
        // A parent id of 0 means the item has no group and is dropped; distinct keeps the first
        // occurrence, so the order follows the rows returned.
        return Arrays.stream(items).map(item -> item.getLong("parent.id")).filter(id -> id != 0)
                .distinct().collect(Collectors.toList());
    }

    /**
     * 被公式引用的取数项目
     *
     * @param idToUniqueCodeMap 项目id -> 唯一标识码
     * @return 项目id -> 首个公式中含该唯一标识码的公式集名称
     */
    public static Map<Long, String> checkUsedByFormula(Map<Long, String> idToUniqueCodeMap) {
        Map<Long, String> used = new HashMap<>(idToUniqueCodeMap.size());
        // All formula sets are loaded once with an empty filter, and each item is then scanned
        // against every set, so the cost grows with items times sets.
        DynamicObject[] formulaSets = new HRBaseServiceHelper("wtbd_formulaset").query("name,formula", new QFilter[0]);
        idToUniqueCodeMap.forEach((id, uniqueCode) -> {
            for (DynamicObject formulaSet : formulaSets) {
                String formula = formulaSet.getString("formula");
                // Plain substring test, so a code that sits inside a longer one also counts: "A1"
                // matches a formula that only uses "A12".
                if (formula != null && formula.contains(uniqueCode)) {
                    used.put(id, formulaSet.getString("name"));
                    // This return leaves the lambda for the current item only; the first matching
                    // set's name is kept and the next map entry is checked.
                    return;
                }
            }
        });
        return used;
    }
}
