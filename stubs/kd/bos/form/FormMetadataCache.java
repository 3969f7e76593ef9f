// Stand-in for the host platform API, written for this project.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.IOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.Meta;

public final class FormMetadataCache {
    private FormMetadataCache() {
    }

    /** The operation of that form, with its name from the metadata; null when it has none. */
    public static IOperate getFormOperation(String formId, String operateKey) {
        MainEntityType meta = Meta.get(formId);
        if (meta == null || !meta.getOperations().containsKey(operateKey)) {
            return null;
        }
        FormOperate operate = new FormOperate(operateKey);
        operate.setOperateName(new LocaleString(meta.getOperations().get(operateKey)));
        return operate;
    }
}
