/*
 * Loads the id, preset flag and number of one retrieval item by primary key from
 * wtbd_scenefieldcfg; fields that are not selected stay unloaded.
 */
package kd.wtc.wtbd.business.scenecfg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 取数场景字段配置查询
 */
public class SceneCfgHelper {

    private SceneCfgHelper() {
    }

    /**
     * @param pk 取数项目id
     * @return 取数项目，不存在时为 null
     */
    public static DynamicObject queryFieldCfgById(Long pk) {
        return new HRBaseServiceHelper("wtbd_scenefieldcfg").queryOne("id,issyspreset,number", pk);
    }
}
