// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.formplugin.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;

public final class WTCFormUtils {
    private WTCFormUtils() {
    }

    /** Opens that bill read-only in a new tab. */
    public static void showDetailView(IFormView view, String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /** Field key -> display name, for the view's fields, entries included. */
    public static Map<String, String> getPromptMap(IFormView view) {
        Map<String, String> prompts = new HashMap<>();
        addPrompts(((FormView) view).getMeta(), prompts);
        return prompts;
    }

    private static void addPrompts(DynamicObjectType type, Map<String, String> prompts) {
        for (Object p : type.getProperties()) {
            FieldProp prop = (FieldProp) p;
            if (prop.getDisplayName() != null) {
                prompts.put(prop.getName(), prop.getDisplayName().toString());
            }
            if ("entry".equals(prop.getType())) {
                addPrompts(((EntryProp) prop).getDynamicCollectionItemPropertyType(), prompts);
            }
        }
    }
}
