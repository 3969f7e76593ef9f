package kd.wtc.wtbd.business.retrieval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 取数工具
 */
public class RetrievalUtil {

    private RetrievalUtil() {
    }

    /**
     * 来源实体的元数据：实体对象记录的编码即实体标识；无记录时为 null
     */
    public static MainEntityType getDataEntityType(String belongObjId) {
        DynamicObject entityObject = new HRBaseServiceHelper("bos_entityobject").queryOne("number", belongObjId);
        return entityObject == null ? null : MetadataServiceHelper.getDataEntityType(entityObject.getString("number"));
    }

    /**
     * 数据升级是否完成；此处唯一的升级为控制策略升级：没有控制策略为空的取数项目即完成
     *
     * @param upgradeIds 升级项标识
     */
    public static boolean isUpgradeFinished(String... upgradeIds) {
        return new HRBaseServiceHelper("wtbd_scenefieldcfg").loadDynamicObjectArray(
                new QFilter[]{new QFilter("ctrlstrategy", "=", " ")}).length == 0;
    }
}
