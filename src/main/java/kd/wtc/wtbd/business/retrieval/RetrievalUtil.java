/*
 * Finds entity metadata for retrieval, either from an entity-object record id or by following a
 * dotted field code through base-data references from a source entity. Also reports whether the
 * control-strategy upgrade has run, using the same filter as RetrievalItemUpgradeService.
 */
package kd.wtc.wtbd.business.retrieval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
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
        // The record's number is passed to MetadataServiceHelper as the entity key.
        DynamicObject entityObject = new HRBaseServiceHelper("bos_entityobject").queryOne("number", belongObjId);
        return entityObject == null ? null : MetadataServiceHelper.getDataEntityType(entityObject.getString("number"));
    }

    /**
     * 取数字段所在实体：从来源实体出发，沿字段编码中除最后一段外的每一段基础资料字段逐级找到目标实体
     *
     * @param fetchSource 来源实体标识
     * @param fieldCode   字段编码，如 a.b.status
     * @return 末段字段所在实体的元数据；任一段无法解析时为 null
     */
    public static MainEntityType getDataEntityType(String fetchSource, String fieldCode) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(fetchSource);
        // A null field code gives no segments, so the loop is skipped and the source entity itself
        // is returned; a one-segment code such as "status" returns it too.
        String[] parts = fieldCode == null ? new String[0] : fieldCode.split("\\.");
        // The last segment is the field itself, so only the segments before it are followed; the
        // loop stops as soon as a step yields null.
        for (int i = 0; i < parts.length - 1 && entityType != null; i++) {
            IDataEntityProperty property = entityType.getAllFields().get(parts[i]);
            // For "a.b.status": a must be a base-data field of the source entity and leads to its
            // target entity, b must be a base-data field there, and b's target is returned. A
            // segment that is not base data, or not found, gives null.
            entityType = property instanceof BasedataProp
                    ? MetadataServiceHelper.getDataEntityType(((BasedataProp) property).getTarget()) : null;
        }
        return entityType;
    }

    /**
     * 数据升级是否完成；此处唯一的升级为控制策略升级：没有控制策略为空的取数项目即完成
     *
     * @param upgradeIds 升级项标识
     */
    public static boolean isUpgradeFinished(String... upgradeIds) {
        // The upgrade ids are not read. Full objects are loaded only to count them, so the check
        // is empty-or-not.
        return new HRBaseServiceHelper("wtbd_scenefieldcfg").loadDynamicObjectArray(
                new QFilter[]{new QFilter("ctrlstrategy", "=", " ")}).length == 0;
    }
}
