/*
 * Gives every retrieval item whose control strategy is a single space the value "5", then writes
 * all of them back in one update. RetrievalUtil.isUpgradeFinished uses the same filter to decide
 * whether this has run.
 */
package kd.wtc.wtbd.business.retrieval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 取数项目数据升级
 */
public class RetrievalItemUpgradeService {

    /**
     * 控制策略为空的取数项目与分组，统一设为全局共享（5）
     */
    public void upgradeCtrlStrategy() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        // Full objects are loaded rather than queried fields, because update writes these same
        // objects back.
        DynamicObject[] items = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("ctrlstrategy", "=", " ")});
        for (DynamicObject item : items) {
            item.set("ctrlstrategy", "5");
        }
        helper.update(items);
    }
}
